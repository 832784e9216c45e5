/*
 * Handles a snooze action. After the base receiver and analytics have seen the intent, it
 * dismisses the notification and asks NotificationScheduler to raise it again after the chosen
 * delay, carrying the original data bundle along.
 */
package com.evvolor.app.firebase.notifications.snooze

import android.content.Context
import android.content.Intent
import com.evvolor.app.core.analytics.AnalyticsActivity
import com.evvolor.app.firebase.notifications.handlers.AppNotificationHandler
import com.evvolor.logger.Logger
import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver

/**
 * A Broadcast Receiver that handles snoozing a notification.
 */
class NotificationSnoozeBroadcastReceiver: NotificationsBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        AnalyticsActivity.handleNotificationActionPressed(intent)

        Logger.d(
            "NotificationSnoozeBroadcastReceiver", "onReceive() NotificationSnoozeBroadcastReceiver"
        )

        val notificationId = intent.getIntExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, 0)
        // Without a SNOOZE_TIME_MINUTES extra the delay is 15 minutes. A missing notification id
        // reads as 0, so id 0 is the one dismissed and rescheduled.
        val minutes = intent.getIntExtra("SNOOZE_TIME_MINUTES", 15)
        val bundle = intent.getBundleExtra("EXTRA_DATA_BUNDLE")

        // Dismiss the notification
        AppNotificationHandler.dismissNotification(context, notificationId)
        // Reschedule it
        NotificationScheduler.scheduleSnooze(context, notificationId, minutes, bundle)
    }

    companion object
}
