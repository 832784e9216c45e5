/*
 * Registers exact wall-clock alarms that deliver a JSON array of notification schedules to
 * NotificationDisplayBroadcastReceiver, and cancels them by type. scheduleNotification takes a
 * fresh request code from a counter in shared preferences, builds the broadcast PendingIntent and
 * registers it. It returns that id, or -1 for a trigger time not in the future. cancelAlarms looks
 * up the stored alarm ids of a type in the database, cancels any PendingIntent still registered
 * for them and deletes the rows.
 */
package com.evvolor.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.evvolor.logger.Logger
import com.evvolor.notifications.broadcast.NotificationDisplayBroadcastReceiver
import com.evvolor.notifications.db.NotificationsDatabase
import org.json.JSONArray
import org.json.JSONException
import java.util.Calendar

internal object NotificationsScheduler {

    @Throws(JSONException::class)
    fun scheduleNotification(context: Context, triggerAt: Long, schedules: JSONArray) : Int {
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis

        // Only a trigger strictly after now is scheduled; a triggerAt equal to now or earlier
        // returns -1 and registers nothing.
        val diff = triggerAt - now
        calendar.timeInMillis = triggerAt

        return when {
            diff > 0 -> {
                // Generate new id for each alarm
                val alarmUuid = getNextAlarmId(context)

                // Intent matching ignores extras, so the distinct request code is what keeps each
                // alarm's PendingIntent and its schedules extra separate, instead of returning an
                // earlier one.
                val intent = Intent(context, NotificationDisplayBroadcastReceiver::class.java)
                    .putExtra("schedules", schedules.toString())

                val pendingIntent = Helpers.getBroadcastPendingIntent(
                    context = context,
                    requestCode = alarmUuid,
                    intent = intent,
                    flags = 0
                )

                registerExactAlarm(context, pendingIntent!!, triggerAt)

                // An empty schedules array makes getJSONObject(0) throw JSONException here, after
                // the alarm is already registered.
                Logger.d(
                    "NotificationsScheduler",
                    "schedule at: ${calendar.time} ${schedules.length()} notifications " +
                            "for ${schedules.getJSONObject(0).getString("name")}"
                )

                alarmUuid
            }
            else -> {
                Logger.w("NotificationsScheduler", "How could it be?")
                -1
            }
        }
    }

    fun cancelAlarms(context: Context, type: String) {
        val dao = NotificationsDatabase
            .getInstance()
            .pendingAlarms()

        dao.getPendingAlarmsByType(type)
            .forEach {
                // This intent matches the scheduling intent apart from extras, which PendingIntent
                // matching ignores, so the request code alone finds it; FLAG_NO_CREATE returns
                // null when none is registered for that code, and that id is skipped.
                Helpers
                    .getBroadcastPendingIntent(
                        context = context,
                        requestCode = it.alarmId,
                        intent = Intent(context, NotificationDisplayBroadcastReceiver::class.java),
                        flags = PendingIntent.FLAG_NO_CREATE
                    )
                    ?.cancel()
            }

        // Rows of this type are removed whether or not a PendingIntent was found for them.
        dao.deletePendingAlarmsByType(type)
    }

    private fun registerExactAlarm(context: Context, intent: PendingIntent, time: Long) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                when {
                    // Without exact-alarm permission nothing is registered. The alarm fires at the
                    // exact time, even while idle.
                    alarmMgr.canScheduleExactAlarms() -> {
                        alarmMgr.setExactAndAllowWhileIdle(
                            /* type = */ AlarmManager.RTC_WAKEUP,
                            /* triggerAtMillis = */ time,
                            /* operation = */ intent
                        )
                    }
                }
            }
            else -> {
                // Below Android 12 no permission check is made and the exact alarm is always
                // registered.
                val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmMgr.setExactAndAllowWhileIdle(
                    /* type = */ AlarmManager.RTC_WAKEUP,
                    /* triggerAtMillis = */ time,
                    /* operation = */ intent
                )
            }
        }
    }

    private fun getNextAlarmId(context: Context) : Int {
        val settings = context.getSharedPreferences("pref_notifications", Context.MODE_PRIVATE)

        // The first id handed out is 1000000 when nothing is stored yet.
        val alarmId = settings.getInt("alarm_id_key", 1000000)

        // Increase alarm id
        settings.edit().putInt("alarm_id_key", (alarmId + 1) % Int.MAX_VALUE).apply()

        // The modulo wraps the counter: a stored 1000000 becomes 1000001, and Int.MAX_VALUE - 1
        // wraps to 0.
        return alarmId
    }
}
