package com.google.android.libraries.healthdata.internal;

import android.os.IBinder;
import android.os.RemoteException;

/** Receives the binder of a provider connection, or the error that stopped it. */
public interface ConnectionCallback {

  /** The connection this callback waits for. */
  ConnectionKey getKey();

  void onBinderConnected(IBinder binder) throws RemoteException;

  void onError(Throwable exception);

  /** Returns the callback to run on the connection, whose futures are tracked in pendingFutures. */
  ConnectionCallback attach(PendingFutures pendingFutures);
}
