/*
 * Handles a notification broadcast by removing that notification from the status bar, marking it
 * with status 5 in NotificationsToReportManager, saving the map and starting the upload to the
 * server. Subclasses inherit this onReceive as is.
 */
package com.evvolor.core.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvolor.logger.Logger;

public abstract class NotificationsBroadcastReceiver extends BroadcastReceiver {
    public static String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0. updateStatus then finds no entry unless id 0 is stored, and
        // NotificationRequest$Save skips id 0 anyway.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        //clear notification from the status bar
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        NotificationsToReportManager reportManager = NotificationsToReportManager.getInstance();
        // apply runs before sendToServer, so the stored map already holds the new status when the
        // upload starts.
        reportManager.updateStatus(notificationId, 5).apply();
        reportManager.sendToServer();
        Logger.d(NotificationsBroadcastReceiver.class.getSimpleName(), "onReceive " + notificationId);
    }
}
