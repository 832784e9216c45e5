package com.evvolor.app.core.analytics

import android.content.Context
import android.content.Intent
import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver

/**
 * A button tapped on a notification: the notification is cleared and its status reported (the
 * base receiver), and the press is reported to analytics. The medication library's receivers
 * reach it through the NOTIFICATION_ACTION broadcast.
 */
open class NotificationActionAnalyticsReceiver : NotificationsBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        AnalyticsActivity.handleNotificationActionPressed(intent)
    }
}
