package com.evvolor.app.firebase.notifications.snooze

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver

object NotificationScheduler {

    /**
     * Schedules a snooze for a notification.
     *
     * @param context The context.
     * @param notificationId The notification ID.
     * @param minutes The number of minutes to snooze for.
     * @param bundle The bundle.
     */
    fun scheduleSnooze(context: Context, notificationId: Int, minutes: Int, bundle: Bundle?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, NotificationAfterSnoozeBroadcastReceiver::class.java)
        intent.putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, notificationId)
        intent.putExtra("EXTRA_DATA_BUNDLE", bundle)

        // Extras do not make the intents differ, so the notification ID is the request code. Each
        // notification has its own PendingIntent, and FLAG_CANCEL_CURRENT only replaces an earlier
        // snooze of the same notification. From S on, a mutability flag is required.
        val pendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getBroadcast(
                context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            ) else PendingIntent.getBroadcast(
                context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT
            )

        // The delay is computed in Int: 15 minutes gives 900000 ms. It stays exact only up to
        // 35791 minutes.
        alarmManager.setExact(
            AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60 * 1000, pendingIntent
        )
    }
}
