/*
 * Gives ConnectionCallback implementations a stored non-null key and empty hooks; subclasses
 * override the connection and error handlers they need.
 */
package com.google.android.libraries.healthdata.internal;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Objects;

/** A default no-op implementation of {@link ConnectionCallback}. */
public class DefaultConnectionCallback implements ConnectionCallback {
  private final ConnectionKey key;

  public DefaultConnectionCallback(ConnectionKey key) {
    this.key = Objects.requireNonNull(key);
  }

  @Override
  public final ConnectionKey getKey() {
    return key;
  }

  @Override
  public void onBinderConnected(IBinder binder) throws RemoteException {
  }

  @Override
  public void onError(Throwable exception) {
  }

  @Override
  public ConnectionCallback attach(PendingFutures pendingFutures) {
    return this;
  }
}
