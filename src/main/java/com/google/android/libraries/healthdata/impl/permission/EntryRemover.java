package com.google.android.libraries.healthdata.impl.permission;

import com.google.android.libraries.healthdata.internal.PermissionFuture;
import com.google.common.util.concurrent.FutureCallback;

/**
 * Passes the outcome of a holder's permission request on to the caller's future and removes the
 * holder from the pending requests.
 */
final class EntryRemover implements FutureCallback<Object> {
  private final PermissionsHolder holder;
  private final String id;
  private final PermissionFuture future;

  EntryRemover(PermissionsHolder holder, String id, PermissionFuture future) {
    this.holder = holder;
    this.id = id;
    this.future = future;
  }

  @Override
  public void onSuccess(Object result) {
    remove();
    future.set(result);
  }

  @Override
  public void onFailure(Throwable throwable) {
    remove();
    future.setException(throwable);
  }

  private void remove() {
    if (PermissionsHolder.find(id) == holder) {
      PermissionsHolder.remove(id);
    }
  }
}
