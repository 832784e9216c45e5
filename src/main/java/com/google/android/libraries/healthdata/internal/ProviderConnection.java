/*
 * Keeps one service binding to a provider. Each callback is first attached to the shared pending
 * futures, then either run at once on a live binder or queued while bindService connects.
 * Connecting drains the queue; a disconnect or a null binding fails the queued callbacks and the
 * pending futures, then asks the connection manager for cleanup. Each delivery stamps the use time
 * and schedules a delayed close, which unbinds only when nothing waits and the delay has passed.
 * Fields change only inside synchronized methods.
 */
package com.google.android.libraries.healthdata.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A binding to one provider service. Callbacks added before the service connects wait for it; the
 * binding is released after a period without new callbacks.
 */
public final class ProviderConnection implements ServiceConnection {
  private static final long IDLE_CLOSE_DELAY_MS = 60_000L;

  private final Context context;
  private final ConnectionKey key;
  private final PendingFutures pendingFutures;
  private final ConnectionManager connectionManager;
  private final List<ConnectionCallback> waiting = new ArrayList<>();
  @Nullable private IBinder binder;
  private boolean bound;
  private long lastUseMs;

  ProviderConnection(
      Context context,
      ConnectionKey key,
      PendingFutures pendingFutures,
      ConnectionManager connectionManager,
      @Nullable IBinder binder) {
    this.context = context;
    this.key = key;
    this.pendingFutures = pendingFutures;
    this.connectionManager = connectionManager;
    this.binder = binder;
  }

  /** Runs the callback on the service's binder, binding first when there is none. */
  synchronized void addCallback(ConnectionCallback callback) {
    ConnectionCallback attached = callback.attach(pendingFutures);
    // A binder whose process has died counts as none, so the callback is queued rather than run on
    // a dead object.
    if (binder != null && binder.isBinderAlive()) {
      deliver(attached, binder);
      return;
    }
    waiting.add(attached);
    // The bound flag keeps a later callback from starting a second bind while the first is still
    // pending.
    if (!bound) {
      Intent intent = new Intent(key.getAction()).setPackage(key.getPackageName());
      bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
      if (!bound) {
        context.unbindService(this);
        // Fails every queued callback, including those queued before this one, with the same
        // error.
        failWaiting(new IllegalStateException("Unable to bind to " + key.getKeyString()));
      }
    }
  }

  @Override
  public synchronized void onServiceConnected(ComponentName name, IBinder service) {
    binder = service;
    for (ConnectionCallback callback : waiting) {
      deliver(callback, service);
    }
    waiting.clear();
  }

  @Override
  public synchronized void onServiceDisconnected(ComponentName name) {
    RemoteException error = new RemoteException("Disconnected from " + key.getKeyString());
    failWaiting(error);
    pendingFutures.failAll(error);
    connectionManager.postCleanup(this);
  }

  @Override
  public void onNullBinding(ComponentName name) {
    onServiceDisconnected(name);
  }

  /** Unbinds once no callback waits and the binder has been idle for the close delay. */
  synchronized void close() {
    // With lastUseMs at 10,000, an uptime of 70,000 gives 60,000 and unbinds, while 69,999 keeps
    // the binding; a later delivery moves lastUseMs, so an earlier scheduled close finds too
    // little idle time and does nothing.
    if (waiting.isEmpty() && SystemClock.uptimeMillis() - lastUseMs >= IDLE_CLOSE_DELAY_MS) {
      unbind();
      // Dropping the binder makes the next addCallback bind afresh.
      resetState();
    }
  }

  synchronized void unbind() {
    if (bound) {
      bound = false;
      context.unbindService(this);
    }
  }

  synchronized void clearCallbacks() {
    waiting.clear();
  }

  synchronized void resetState() {
    binder = null;
  }

  private void deliver(ConnectionCallback callback, IBinder service) {
    try {
      callback.onBinderConnected(service);
    } catch (RemoteException | RuntimeException e) {
      callback.onError(e);
    }
    lastUseMs = SystemClock.uptimeMillis();
    connectionManager.postDelayedClose(this, IDLE_CLOSE_DELAY_MS);
  }

  private void failWaiting(Throwable error) {
    for (ConnectionCallback callback : waiting) {
      callback.onError(error);
    }
    waiting.clear();
  }
}
