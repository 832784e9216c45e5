package com.evvolor.app.firebase.notifications.snooze

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evvolor.app.firebase.notifications.handlers.FcmMessageHandler
import com.evvolor.logger.Logger
import kotlin.concurrent.thread

/**
 * The snooze alarm (NotificationScheduler): shows the notification again from the push data it
 * was first shown from (off the main thread, as the push service does: it is stored again).
 */
class NotificationAfterSnoozeBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.d("NotificationAfterSnoozeBroadcastReceiver", "onReceive()")
        val data = intent.getBundleExtra("EXTRA_DATA_BUNDLE") ?: return
        val result = goAsync()
        thread {
            FcmMessageHandler.handle(context, data)
            result.finish()
        }
    }
}
