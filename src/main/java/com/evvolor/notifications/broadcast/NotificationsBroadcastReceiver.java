/*
 * Dismisses a notification from the status bar when a broadcast arrives. Unless the intent opts
 * out, it also updates that notification's entry in the report queue and asks the queue to be sent
 * to the server.
 */
package com.evvolor.notifications.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvolor.logger.Logger;
import com.evvolor.notifications.api.NotificationsToReportManager;

public abstract class NotificationsBroadcastReceiver extends BroadcastReceiver {
    public static String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
    public static String EXTRA_REPORT_NOTIFICATION = "EXTRA_REPORT_NOTIFICATION";
    public static String EXTRA_NOTIFICATION_TAG = "EXTRA_NOTIFICATION_TAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra gives 0, and 0 is then used both for the cancel call and for the
        // report.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        //clear notification from the status bar
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(intent.getStringExtra(EXTRA_NOTIFICATION_TAG), notificationId);
        // Reporting stays on unless the sender puts an explicit false in this extra.
        if (intent.getBooleanExtra(EXTRA_REPORT_NOTIFICATION, true)) {
            NotificationsToReportManager reportManager = NotificationsToReportManager.getInstance();
            // NotificationRequest.Save sends an entry only when its status is non-zero, so setting
            // 5 makes it eligible. An id of 0 is still skipped there.
            reportManager.updateStatus(notificationId, 5).apply();
            reportManager.sendToServer();
        }
        Logger.d(NotificationsBroadcastReceiver.class.getSimpleName(), "onReceive " + notificationId);
    }
}
