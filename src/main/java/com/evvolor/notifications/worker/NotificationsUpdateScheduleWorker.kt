/*
 * Removes one notification entry from a stored pending alarm and reschedules the entries that
 * remain. The worker reads a JSON object from its input and looks up stored alarms that share its
 * name. It strips the first matching entry from the first alarm that has one. That alarm's
 * broadcast is then cancelled and its row deleted. If its time is still ahead and entries remain,
 * they are scheduled under a new id and stored again.
 */
package com.evvolor.notifications.worker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.evvolor.logger.Logger
import com.evvolor.notifications.Helpers
import com.evvolor.notifications.NotificationsScheduler
import com.evvolor.notifications.broadcast.NotificationDisplayBroadcastReceiver
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.notifications.model.PendingAlarm
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class NotificationsUpdateScheduleWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "NotificationsUpdateScheduleWorker"
    }

    override fun doWork(): Result {
        Logger.d(TAG, "doWork")

        // A missing input is logged but still reported as success, so WorkManager will not retry
        // the job.
        val notificationDataStr = inputData.getString("notificationInfo")
            ?: return Result.success().also { Logger.e(TAG, "notificationInfo must not be null") }

        val newNotificationData = JSONObject(notificationDataStr)
        val pendingAlarmsDAO = NotificationsDatabase.getInstance().pendingAlarms()
        // getString throws JSONException when the input has no name key. firstOrNull stops at the
        // first alarm with a matching entry, so only that alarm's notificationInfo is edited in
        // memory, even if later alarms also match.
        val alarmToCancel = pendingAlarmsDAO.getPendingAlarmsByName(newNotificationData.getString("name"))
            .firstOrNull { alarm ->
                val jsonArray = JSONArray(alarm.notificationInfo)
                // An entry matches when all keys except the timing/content ones are equal
                val index = (0 until jsonArray.length()).firstOrNull { i ->
                    val jsonObject = jsonArray.getJSONObject(i)
                    // Only keys present in the stored entry are compared, and the timing and
                    // content keys are skipped. For example, a stored {name:a, id:3, time:t1}
                    // matches new data {name:a, id:3, time:t2, extra:x}, because extra is absent
                    // from the stored entry and time is ignored.
                    val keySet = jsonObject.keys().asSequence()
                        .filterNot { it in hashSetOf("date_time", "time", "content", "schedule_time") }
                    // opt returns null for a key the new data lacks, so such a key never matches.
                    keySet.all { key -> jsonObject.get(key) == newNotificationData.opt(key) }
                }
                if (index == null) return@firstOrNull false
                // Removing the entry and rewriting notificationInfo means any rescheduling below
                // uses only the remaining entries.
                jsonArray.remove(index)
                alarm.notificationInfo = jsonArray.toString()
                true
            }

        if (alarmToCancel != null) {
            val intent = Intent(context, NotificationDisplayBroadcastReceiver::class.java)
            // FLAG_NO_CREATE looks up the existing broadcast for this alarm id without creating
            // one, so null means nothing is registered and the cancel is skipped.
            val pendingIntent = Helpers.getBroadcastPendingIntent(
                context,
                alarmToCancel.alarmId,
                intent,
                PendingIntent.FLAG_NO_CREATE
            )
            pendingIntent?.cancel()
            // The row is deleted before rescheduling, so if scheduling fails below, the remaining
            // entries are no longer stored.
            pendingAlarmsDAO.deleteAlarmById(alarmToCancel.alarmId)
            Logger.d(TAG, "cancelScheduledAlarm: ${alarmToCancel.alarmId}")
            val now = Calendar.getInstance()
            // An alarm whose time has already passed is only dropped. A future one is rescheduled
            // at its original scheduleTime.
            if (alarmToCancel.scheduleTime > now.timeInMillis) {
                val notificationData = JSONArray(alarmToCancel.notificationInfo)
                // If the removed entry was the only one, the array is empty and nothing is
                // rescheduled.
                if (notificationData.length() > 0) {
                    val alarmId = NotificationsScheduler.scheduleNotification(
                        context,
                        alarmToCancel.scheduleTime,
                        notificationData
                    )
                    // -1 is treated as the scheduler's failure value, yet the job still returns
                    // success.
                    if (alarmId.toLong() == -1L) {
                        return Result.success().also { Logger.e(TAG, "reScheduleAlarm failed for: ${alarmToCancel.name}") }
                    }
                    // The new row keeps the type, time and name but takes the new id and the
                    // trimmed entries.
                    val pendingAlarm = PendingAlarm(
                        alarmId,
                        alarmToCancel.alarmType,
                        alarmToCancel.scheduleTime,
                        alarmToCancel.name,
                        notificationData.toString()
                    )
                    NotificationsDatabase.getInstance().pendingAlarms()
                        .insertPendingAlarms(arrayListOf(pendingAlarm))
                    Logger.d(TAG, "reScheduledAlarm: $alarmId")
                }
            }
        } else Logger.d(TAG, "cancelScheduledAlarm failed for: $newNotificationData")
        Logger.d(TAG, "done")
        return Result.success()
    }
}
