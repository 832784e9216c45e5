/*
 * Base receiver for notification events. When the received intent carries a notification id, it
 * builds a notification action broadcast with the app's package as its category. It sends that
 * broadcast explicitly to the one receiver that matches. The dosage maintenance receiver calls
 * this before starting its worker.
 */
package com.evvolor.medication.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.evvolor.logger.Logger

/**
 * Receiver notification events
 */
abstract class NotificationHandlerBroadcastReceiver : BroadcastReceiver() {

    private val TAG = "NotificationHandlerBroadcastReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        Logger.d(TAG, "onReceive()")
        val notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1)
        // -1 is the default for a missing id, so intents without a notification id forward
        // nothing.
        if (notificationId != -1) {
            Logger.d("NotificationHandlerBR", "onReceive ${notificationId}")

            // The package name category limits matches to receivers that declare it; the report
            // flag defaults to true when the incoming intent lacks it.
            val implicitIntent = Intent()
                        .setAction("com.evvolor.notifications.NOTIFICATION_ACTION")
                        .addCategory(context.packageName)
                        .putExtra(
                            "EXTRA_NOTIFICATION_ID",
                            notificationId
                        )
                        .putExtra(
                            "EXTRA_REPORT_NOTIFICATION",
                            intent.getBooleanExtra("EXTRA_REPORT_NOTIFICATION", true)
                        )

            // Nothing is sent when the converter returns null.
            IntentConverter.convertImplicitBroadcastIntentToExplicitIntent(implicitIntent, context)?.let {
                context.sendBroadcast(it)
            }
        }
    }

}
