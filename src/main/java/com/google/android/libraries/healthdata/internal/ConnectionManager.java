package com.google.android.libraries.healthdata.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Provider client manager.
 */
public final class ConnectionManager implements Handler.Callback {

  /**
   * Keyed by ConnectionKey.getKeyString() and used only in handleMessage, which runs on the
   * handler's looper, so it needs no locking.
   */
  private final Map connections = new HashMap();
  private final Context context;
  private final Handler handler;

  /**
   * Constructs an instance of this class.
   *
   * @param context is the current Context
   * @param looper is the looper on which messages are handled
   */
  public ConnectionManager(Context context,
      Looper looper) {
    this.context = context;
    // Every message runs on this looper, which serializes all work on connections.
    handler = new Handler(looper, this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean handleMessage(Message message) {
    int what = message.what;
    switch (what) {
      // Sent by postCleanup. The connection stays in the map, so a later bind with the same key
      // reuses it.
      case 1:
        ProviderConnection connection = (ProviderConnection) message.obj;
        connection.unbind();
        connection.clearCallbacks();
        connection.resetState();
        return true;
      // Sent by postDelayedClose.
      case 2:
        ((ProviderConnection) message.obj).close();
        return true;
      // Sent by postBind. There is one connection per key string, and the first callback for a key
      // creates it.
      case 3:
        ConnectionCallback callback = (ConnectionCallback) message.obj;
        ConnectionKey key = callback.getKey();
        String keyStr = key.getKeyString();
        ProviderConnection connection2 = (ProviderConnection) connections.get(keyStr);
        if (connection2 == null) {
          connection2 = new ProviderConnection(context, key,
              new PendingFutures(), this, null);
          connections.put(keyStr,connection2);
        }
        connection2.addCallback(callback);
        return true;
      case 4:
        ConnectionMessage connectionMessage = (ConnectionMessage) message.obj;
        throw null;
      case 5:
        ConnectionMessage connectionMessage2 = (ConnectionMessage) message.obj;
        throw null;
      // Returning false lets the Handler's own handleMessage see the message.
      default:
        Log.e("ConnectionManager", "Received unknown message: " + what);
        return false;
    }
  }

  /**
   * Sends a cleanup message for the given {@link ProviderConnection}.
   */
  public final void postCleanup(ProviderConnection connection) {
    Handler handler = this.handler;
    // The message code 1 and obj must match the case that handleMessage expects.
    handler.sendMessage(
        handler.obtainMessage(1, connection));
  }

  /**
   * Sends a message to close the given {@link ProviderConnection} after a delay.
   */
  public final void postDelayedClose(ProviderConnection providerClient, long delay) {
    Handler handler = this.handler;
    // The delay is in milliseconds; the close happens on the looper thread.
    handler.sendMessageDelayed(handler.obtainMessage(2, providerClient), delay);
  }

  /**
   * Posts a request to hand the callback to the connection for its key.
   */
  public final void postBind(ConnectionCallback callback) {
    Handler handler = this.handler;
    // Adding the callback is deferred to the looper, so the connection may not exist yet when this
    // returns.
    handler.sendMessage(handler.obtainMessage(3, callback));
  }
}
