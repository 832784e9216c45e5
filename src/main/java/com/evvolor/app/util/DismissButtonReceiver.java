/*
 * Broadcast receiver that hands every intent straight to NotificationsBroadcastReceiver.onReceive
 * and adds no handling of its own.
 */
package com.evvolor.app.util;

import android.content.Context;
import android.content.Intent;

import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver;

public class DismissButtonReceiver extends NotificationsBroadcastReceiver {
    // on drop down notification dismiss click
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

}
