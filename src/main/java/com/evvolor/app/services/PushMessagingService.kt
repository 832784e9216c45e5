/*
 * Receives Firebase data messages and handles them only for a signed-in user. Each handled message
 * is reported to analytics, then dispatched by its action: push and smart-client messages go to
 * their handlers, and silent ones are scheduled on WorkManager. Non-silent push and smart-client
 * messages that arrive late, either on a different day or past an hourly barrier since they were
 * sent, are only reported and logged, not dispatched. A new token is stored in preferences before
 * ConfigurationManager.start is called. The raw message is logged whether or not the user is
 * signed in.
 */
package com.evvolor.app.services

import android.os.Bundle
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evvolor.analytics.models.notification.NotificationReceivedModel
import com.evvolor.analytics.models.notification.NotificationType
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.app.firebase.notifications.NotificationsUtils
import com.evvolor.app.firebase.notifications.handlers.FcmMessageHandler
import com.evvolor.app.firebase.notifications.handlers.SmartClientHandler
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.managers.SavePushManager
import com.evvolor.core.configuration.ConfigurationManager
import com.evvolor.logger.Logger
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

class PushMessagingService : FirebaseMessagingService() {
    /**
     * Called when message is received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        if (!hasData(remoteMessage)) return
        Logger.d(TAG, "Message data payload: ${remoteMessage.data}")

        val isLoggedIn: Boolean = evvolorPreferences.getBoolean("LoggedIn", false)
        if (isLoggedIn) {
            handleMessage(remoteMessage)
        }

        printDataToLog(remoteMessage, isLoggedIn)
    }

    /**
     * Called when new FCM token is generated.
     */
    override fun onNewToken(token: String) {
        Logger.d(TAG, "FCM token: $token")
        evvolorPreferences.edit().putString("apns_token", token).apply()

        ConfigurationManager.start(this)
    }

    /**
     * Handling message in short lived task.
     */
    private fun handleMessage(message: RemoteMessage) {
        Logger.d(TAG, "Short lived task is start.")

        val rawData: Map<String, String> = getNotificationData(message)
        val action: NotificationAction? = getAction(rawData)
        // Every payload entry is copied as a string, so the handlers and scheduleJob see the same
        // keys as the raw map.
        val data: Bundle = Bundle().apply { fillWithEntries(rawData) }

        val isSilent: Boolean = isSilentPush(rawData)
        // A missing id falls back to 0; an id that is not a number makes toInt throw.
        val notificationId: Int = data.getString("id")?.toInt() ?: 0
        val body: String? = getBody(rawData)

        // Receipt is reported before any filtering, so late, silent and unknown-action messages
        // are all reported too.
        sendReportNotificationReceived(notificationId, isSilent, body)

        // Silent messages skip the lateness check and go straight to dispatch.
        if (!isSilent) {
            val isNotificationType: Boolean =
                action == NotificationAction.Push || action == NotificationAction.SmartClient
            if (isNotificationType && isPassTier(getTimestampAsCalendar(rawData))) {
                handlePassedTier(data)
                return
            }
        }

        // An action that matches no NotificationAction yields null and falls to the empty branch,
        // so such messages are only reported.
        when (action) {
            NotificationAction.Push -> FcmMessageHandler.handle(this, data)
            NotificationAction.SmartClient -> SmartClientHandler.handle(this, data)
            // The payload's token entry is what scheduleJob receives as its action, which becomes
            // the work tag and the ACTION input.
            NotificationAction.Silent -> scheduleJob(rawData["token"], data)
            else -> {}
        }

        Logger.d(TAG, "Short lived task is done.")
    }

    private fun handlePassedTier(data: Bundle) {
        val token: String? = data.getString("token")
        val date: String? = data.getString("date")
        val id = data.getString("id")!!.toInt()
        NotificationsUtils.reportNotification(id, 11, date, token, true)
        SavePushManager.savePushToLogFile(id, false)
        Logger.d(TAG, "Notification is passed tier (id: $id)")
    }

    /**
     * True when the push was sent on another day of the year, or when any barrier hour (21, 18,
     * 15, 12 or 9) falls between the send hour and now. E.g. a push sent at 11:40 and checked at
     * 12:05 crosses the 12 barrier, while one sent at 12:10 and checked at 14:50 crosses none.
     */
    private fun isPassTier(pushCalendar: Calendar, now: Calendar = Calendar.getInstance()): Boolean {
        return pushCalendar[Calendar.DAY_OF_YEAR] != now[Calendar.DAY_OF_YEAR] ||
                checkBarrier(now, pushCalendar, 21) ||
                checkBarrier(now, pushCalendar, 18) ||
                checkBarrier(now, pushCalendar, 15) ||
                checkBarrier(now, pushCalendar, 12) ||
                checkBarrier(now, pushCalendar, 9)
    }

    /**
     * A barrier is crossed when the current hour has reached it but the send hour was still below
     * it; minutes are ignored, so 11:59 to 12:00 counts.
     */
    private fun checkBarrier(now: Calendar, pushTimestamp: Calendar, barrier: Int): Boolean {
        val isInCorrectTime: Boolean =
            now[Calendar.HOUR_OF_DAY] >= barrier && pushTimestamp[Calendar.HOUR_OF_DAY] < barrier
        if (isInCorrectTime)
            Logger.d(TAG, "Now: $now, pushTimestamp: $pushTimestamp")
        return isInCorrectTime
    }

    /**
     * Logs message data.
     */
    private fun printDataToLog(message: RemoteMessage, isLoggedIn: Boolean) {
        Logger.d(TAG, "Message from: ${message.from}.\nRemote data: ${message.data}.\nIs user signed in: $isLoggedIn.")
        if (hasNotification(message)) {
            Logger.d(TAG, "Message Notification Body: ${message.notification?.body}")
        }
    }

    // ============================================
    // region [WorkManager scheduler]
    // ============================================

    private fun scheduleJob(action: String?, data: Bundle) {
        val builder: Data.Builder = Data.Builder()
            .putString(SimpleJobService.ACTION, action)

        // Only string values reach this map, since the Bundle was filled with putString.
        val extraData: HashMap<String, Any?> = hashMapOf()
        for (key: String in data.keySet()) {
            extraData[key] = data[key]
        }
        builder.putAll(extraData)

        // AsyncService.isAsyncJob decides, per action, which worker class runs the job.
        val jobClass: Class<out ListenableWorker> =
            if (AsyncService.isAsyncJob(action)) AsyncService::class.java else SimpleJobService::class.java

        // The action doubles as the WorkManager tag, so jobs can be found or cancelled by it.
        val myWorkRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(jobClass)
            .addTag(action!!)
            .setInputData(builder.build())
            .build()
        WorkManager
            .getInstance(this)
            .enqueue(myWorkRequest)
    }

    // endregion
    // ============================================

    // ============================================
    // region [Helpers]
    // ============================================

    private fun hasData(message: RemoteMessage) = message.data.isNotEmpty()
    private fun hasNotification(message: RemoteMessage) = message.notification != null
    private fun getNotificationData(message: RemoteMessage): Map<String, String> = message.data
    private fun getTimestampAsCalendar(remoteData: Map<String, String>): Calendar {
        // The key holds seconds, e.g. 1000 becomes 1000000 ms. It is only read for non-silent push
        // and smart-client messages because the caller short-circuits; a missing or non-numeric
        // value throws.
        val timestampAsSeconds: Long = remoteData["sent_at_timestamp"]!!.toLong()
        val timestamp: Long = TimeUnit.SECONDS.toMillis(timestampAsSeconds)
        Logger.d(TAG, "Check tier - sent at timestamp: $timestamp")

        return Calendar.getInstance().apply {
            timeInMillis = timestamp
        }
    }
    private fun getAction(remoteData: Map<String, String>) = NotificationAction[remoteData["action"]]
    private fun isSilentPush(remoteData: Map<String, String>) = FcmMessageHandler.isSilentPush(remoteData["body"])
    private fun getBody(remoteData: Map<String, String>) = remoteData["body"]
    private fun Bundle.fillWithEntries(map: Map<String, String>) {
        for (entry: Map.Entry<String, String> in map.entries) {
            putString(entry.key, entry.value)
        }
    }

    private fun sendReportNotificationReceived(
        id: Int,
        isSilent: Boolean,
        body: String?,
    ) {
        // A missing body is reported as an empty string, and the id is sent as text, so an absent
        // id shows as "0".
        val endpoint = NotificationReceivedModel(
            id.toString(), NotificationType.REMOTE, isSilent, body ?: "",
        )
        AppSegment.instance.sendReport(endpoint, null)
    }

    // endregion
    // ============================================

    companion object {
        private const val TAG = "PushMessagingService"

        private enum class NotificationAction(val action: String) {
            Silent("com.evvolor.SILENT"),
            Push("com.evvolor.OLD_PUSH_NOTIFICATION"),
            SmartClient("com.evvolor.SMART_CLIENT_NOTIFICATION");

            companion object {
                /**
                 * Returns the entry whose action string equals the input; a null or unmatched
                 * input gives null.
                 */
                operator fun get(action: String?) = values()
                    .firstOrNull { it.action == action }
            }
        }
    }
}
