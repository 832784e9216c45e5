/*
 * Restores alarms that are stored in the database but are no longer registered with the system.
 * For each stored alarm, the worker probes for its broadcast PendingIntent without creating one.
 * When it is missing, the alarm's entries are scheduled again at the same time. Old rows and their
 * replacements are collected during the loop and written in two batch calls at the end.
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
import org.json.JSONArray

class RescheduleNotificationsWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        Logger.d("RescheduleNotifications", "doWork")

        val pendingAlarmsDAO = NotificationsDatabase.getInstance().pendingAlarms()
        val scheduledAlarms = pendingAlarmsDAO.getPendingAlarms()

        val alarmsToDelete = ArrayList<PendingAlarm>()
        val alarmsToAdd = ArrayList<PendingAlarm>()
        for (alarm in scheduledAlarms) {
            val intent = Intent(context, NotificationDisplayBroadcastReceiver::class.java)
            // FLAG_NO_CREATE returns null instead of creating an intent, so the probe leaves
            // alarms that are still registered untouched.
            val pendingIntent = Helpers.getBroadcastPendingIntent(
                context,
                alarm.alarmId,
                intent,
                PendingIntent.FLAG_NO_CREATE
            )

            if (pendingIntent == null) {
                Logger.d("RescheduleNotifications", alarm.toString())
                // The stale row is marked for deletion even if rescheduling fails, so an alarm
                // that cannot be rescheduled drops out of the table.
                alarmsToDelete.add(alarm)
                val alarmId = NotificationsScheduler.scheduleNotification(
                    context,
                    alarm.scheduleTime,
                    JSONArray(alarm.notificationInfo)
                )
                // -1 means scheduling failed. Only successful ids get a new row, which keeps the
                // original type, time, name and notificationInfo.
                if (alarmId != -1) {
                    alarmsToAdd.add(
                        PendingAlarm(
                            alarmId,
                            alarm.alarmType,
                            alarm.scheduleTime,
                            alarm.name,
                            alarm.notificationInfo
                        )
                    )
                }
            }
        }
        pendingAlarmsDAO.deleteAlarms(alarmsToDelete)
        pendingAlarmsDAO.insertPendingAlarms(alarmsToAdd)
        // The delete count is the number of alarms found missing and the add count is those
        // rescheduled, so the difference is the number of failed reschedules.
        Logger.d("RescheduleNotifications", "delete ${alarmsToDelete.size}, add ${alarmsToAdd.size}")

        return Result.success()
    }
}
