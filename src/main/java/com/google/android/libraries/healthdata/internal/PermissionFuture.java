package com.google.android.libraries.healthdata.internal;

import com.google.common.util.concurrent.AbstractFuture;

/** A future completed by whoever holds it, with a value or an exception. */
public final class PermissionFuture<V> extends AbstractFuture<V> {

  public static <V> PermissionFuture<V> create() {
    return new PermissionFuture<>();
  }

  @Override
  public boolean set(V value) {
    return super.set(value);
  }

  @Override
  public boolean setException(Throwable throwable) {
    return super.setException(throwable);
  }

  private PermissionFuture() {}
}
