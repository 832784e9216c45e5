/*
 * Handles a tap on a meal notification action. It reads the server, interaction, notification and
 * button details from the intent extras and maps the status extra to a meal option. Only for the
 * accept option does it record the button press in Segment and start the meal report with the
 * server id. Any other status does nothing beyond the base receiver's handling.
 */
package com.evvolor.app.firebase.notifications.smartClient.receivers

import android.content.Context
import android.content.Intent
import android.util.Pair

import com.evvolor.analytics.segment.Segment
import com.evvolor.app.core.analytics.NotificationActionAnalyticsReceiver
import com.evvolor.app.firebase.notifications.smartClient.workers.MealWorker.Companion.MealOption
import com.evvolor.app.firebase.notifications.smartClient.workers.MealWorker.ReportMeal
import com.evvolor.logger.Logger
import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver

class MealReportBroadcastReceiver : NotificationActionAnalyticsReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // Missing integer extras fall back to -1, so the analytics call and the report still get a
        // value when the sender left one out.
        val serverId = intent.getIntExtra("server_id", -1)
        val interactionId = intent.getIntExtra("interaction_id", -1)
        val token = intent.getStringExtra("token")
        val notificationId = intent.getIntExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, -1)
        val groupName = intent.getStringExtra("group_name")
        val buttonName = intent.getStringExtra("button_name") ?: ""

        Logger.d(TAG, "onReceive() $serverId")

        // Get status
        val status = intent.getIntExtra(EXTRA_STATUS, -1)
        val mealOption = MealOption.getByStatus(status)

        // Only acceptance is reported; token and group name enter the analytics pairs as null when
        // their extras are absent.
        if (mealOption == MealOption.Accept) {
            Segment.reportNotificationButton(
                buttonName,
                arrayOf(
                    Pair.create("id", notificationId.toString()),
                    Pair.create("token", token),
                    Pair.create("group_name", groupName),
                    Pair.create("interaction_id", interactionId.toString())
                )
            )
            ReportMeal.start(serverId, context)
        }
    }

    companion object {

        private const val TAG = "MealReportBroadcastReceiver"
        val EXTRA_STATUS = "EXTRA_STATUS"
    }
}
