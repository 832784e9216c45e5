/*
 * Hands out one ConnectionManager per process, built on first use on its own started handler
 * thread, so its messages are handled off the caller's thread.
 */
package com.google.android.libraries.healthdata.internal;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Nullable;

/** A lazily created shared {@link ConnectionManager} instance. */
public final class ConnectionManagerHolder {
  private static final Object lock = new Object();
  @Nullable
  private static ConnectionManager connectionManager;

  public static ConnectionManager getConnectionManager(Context context) {
    // The lock makes concurrent first calls create only one manager and one thread.
    synchronized (lock) {
      if (connectionManager == null) {
        HandlerThread thread = new HandlerThread("ProviderConnectionManager", 9);
        thread.start();
        Looper looper = thread.getLooper();
        // Later calls return this same manager, whatever context they pass.
        connectionManager = new ConnectionManager(context.getApplicationContext(), looper);
      }
      return connectionManager;
    }
  }
}
