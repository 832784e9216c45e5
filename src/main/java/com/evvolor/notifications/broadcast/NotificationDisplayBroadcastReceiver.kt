/*
 * Turns a broadcast carrying a JSON array of schedules into system notifications. onReceive parses
 * the "schedules" extra and passes each schedule to notifySchedule. notifySchedule looks up
 * display parameters by schedule name in the companion map that setNotificationParams fills,
 * resolves header and body text through Dictionary, picks a channel and posts the notification.
 * Medication schedules get two action buttons, whose pending intents target
 * MedicationStatusUpdateBroadcastReceiver or the params intent. Notification ids and action
 * request codes all come from one counter in the "pref_notifications" preferences, and
 * checkTestDelay moves the user's start date one day ahead the first time a meals initial test is
 * shown.
 */
package com.evvolor.notifications.broadcast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import com.evvolor.logger.Logger
import com.evvolor.medication.broadcast.MedicationStatusUpdateBroadcastReceiver
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.notifications.ClientSideNotificationsManager
import com.evvolor.notifications.Helpers
import com.evvolor.notifications.NotificationChannelManager
import com.evvolor.notifications.R
import com.evvolor.notifications.model.NotificationParams
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class NotificationDisplayBroadcastReceiver: BroadcastReceiver() {

    /**
     * Set at the start of each onReceive and read by every private helper, so none of them may run
     * before onReceive.
     */
    private lateinit var context: Context

    companion object {
        /**
         * Shared by all receiver instances and keyed by schedule name. While it is empty,
         * notifySchedule drops every schedule without posting anything.
         */
        private var notificationParams: Map<String, NotificationParams> =
                emptyMap()

        /**
         * Replaces the whole map rather than merging new entries into it.
         */
        internal fun setNotificationParams(notificationParams: Map<String, NotificationParams>) {
            Companion.notificationParams = notificationParams
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        this.context = context

        Logger.d("NotificationDisplay", "doWork")
        //get inputData
        val schedulesString = intent.getStringExtra("schedules")

        // Throws JSONException if the extra is missing or is not a JSON array; an empty array
        // posts nothing.
        val schedules = JSONArray(schedulesString)

        // several medication schedules at once: show only the first one, without action buttons
        if (schedules.length() > 1 && schedules.getJSONObject(0).getString("name") == "medication") {
            val schedule = schedules.getJSONObject(0)
            // hide_button makes notifySchedule skip addMedicationAction, and checkTestDelay is not
            // called on this branch; only element 0's name decides the branch.
            schedule.put("hide_button", true)
            notifySchedule(schedule)
        } else {
            for (i in 0 until schedules.length()) {

                val schedule = schedules.getJSONObject(i)
                notifySchedule(schedule)
                // Runs after the schedule's notification has been posted.
                checkTestDelay(schedule)
            }
        }
    }

    private fun checkTestDelay(schedule: JSONObject) {
        // Both conditions must hold; optString gives an empty result when notification_type is
        // absent, so such schedules are ignored here.
        if (schedule.getString("name") == "initial_test" && schedule.optString("notification_type") == "meals") {
            val prefs: SharedPreferences = Core.getInstance().sharedPreferences
            // The flag is written before the date is moved, so the shift happens at most once per
            // preference store.
            if (!prefs.getBoolean("TestDelayed", false)) {
                prefs.edit().putBoolean("TestDelayed", true).apply()

                // move the start date one day ahead
                val date = Utils.dateFormatterServer.parse(UserEvvolor.getInstance().startDate)
                // Calendar.add rolls over month ends, so day 31 of a 31-day month becomes day 1 of
                // the next month.
                val cal = date.getCalendar()
                cal.add(Calendar.DATE, 1)
                UserEvvolor.getInstance().startDate = Utils.dateFormatterServer.format(cal.time)
                // The moved start date is saved to the cache before one-time notifications are
                // scheduled again.
                UserEvvolor.saveToCache()
                ClientSideNotificationsManager.scheduleOneTime(scheduleType = "roche")
            }
        }
    }

    private fun notifySchedule(schedule: JSONObject) {
        Logger.d("NotificationDisplay", "notifySchedule " + schedule)
        // Schedules whose name has no entry in the params map are skipped without posting
        // anything.
        val params = notificationParams[schedule.getString("name")]
                ?: return // fail gracefully here
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Both keys stay null when content is absent; getString throws if content is present but
        // lacks the key.
        var headerKey = schedule.optJSONObject("content")?.getString("header_key")
        var bodyKey = schedule.optJSONObject("content")?.getString("body_key")
        if (schedule.optJSONObject("content")?.getBoolean("random") == true) {
            // the dictionary holds the number of variants; the "0" in the key is replaced by a random variant
            val headerNum = Dictionary.get(headerKey).toInt()
            // toInt throws NumberFormatException when the dictionary value is not a number.
            val bodyNum = Dictionary.get(bodyKey).toInt()
            var temp = SecureRandom().nextDouble()
            // nextDouble lies in [0, 1), so with 3 variants temp * 3 truncates to 0..2 and adding
            // 1 gives 1..3; for example, 0.7 gives 2 + 1 = 3. replace substitutes every "0" in the
            // key, not only one.
            val headerRandomNumber = (temp * (headerNum - 1 + 1)).toInt() + 1
            temp = SecureRandom().nextDouble()
            val bodyRandomNumber = (temp * (bodyNum - 1 + 1)).toInt() + 1

            headerKey = headerKey?.replace("0", headerRandomNumber.toString())
            bodyKey = bodyKey?.replace("0", bodyRandomNumber.toString())
        }

        // Stays on the general channel unless params mark the notification critical on API 26 or
        // later. Below API 26 no channel is created, and the id is only handed to the builder.
        var notificationChannelId: String = NotificationChannelManager.GENERAL_NOTIFICATION_CHANNEL_ID
        val notificationId: Int = getNextNotificationId(context)

        // Channels are created on every call; Android treats creating an existing channel id as an
        // update, not as a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val importance: Int
            if (params.isCriticalNotification) {
                importance = NotificationManager.IMPORTANCE_HIGH
                notificationChannelId = NotificationChannelManager.CRITICAL_NOTIFICATION_CHANNEL_ID
                val notificationChannel = NotificationChannel(
                        notificationChannelId,
                        NotificationChannelManager.CRITICAL_NOTIFICATION_CHANNEL_NAME(),
                        importance
                )
                notificationManager.createNotificationChannel(notificationChannel)
            } else {
                importance = NotificationManager.IMPORTANCE_DEFAULT

                val notificationChannel = NotificationChannel(
                        notificationChannelId,
                        NotificationChannelManager.GENERAL_NOTIFICATION_CHANNEL_NAME(),
                        importance
                )
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        val timeFormatter = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        // getLong throws if schedule_time is missing; the value is only logged and is not set as
        // the notification's timestamp.
        val time = schedule.getLong("schedule_time")
        val date = Date(time)
        Logger.d("CSNotification", schedule.getString("name") + ", " + timeFormatter.format(Date()))
        Logger.d("CSNotification", "original time " + date)


        // Title and text come from the possibly randomized keys; the body fills both the collapsed
        // text and the expanded BigTextStyle.
        val builder = NotificationCompat.Builder(context, notificationChannelId)
                .setContentTitle(Dictionary.get(headerKey))
                .setStyle(NotificationCompat.BigTextStyle().bigText(Dictionary.get(bodyKey)))
                .setContentText(Dictionary.get(bodyKey))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(params.smallIcon)
                .setTicker(params.ticker)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLargeIcon(params.largeIcon)

        if (params.isCriticalNotification) {
            // Priority takes effect on devices below API 26, where channels do not set importance;
            // non-critical notifications keep the builder's default priority.
            builder.setPriority(params.priority)
        }

// Medication specific:

        val notifyPending = Helpers.getActivityPendingIntent(context, notificationId, params.intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Buttons are added only for medication-type schedules that onReceive has not marked with
        // hide_button. getString requires notification_type to be present.
        if (schedule.getString("notification_type") == "medication" && !schedule.optBoolean("hide_button")) {
            addMedicationAction(builder, notificationId, schedule, params.intent)
        }
        // A tap on the body opens params.intent through a pending intent keyed by the notification
        // id; FLAG_UPDATE_CURRENT refreshes the extras of any earlier pending intent with that id.
        builder.setContentIntent(notifyPending)

        // Each call gets a fresh id from the counter, so earlier notifications are not replaced.
        notificationManager.notify(notificationId, builder.build())
        Logger.d("NotificationDisplay", "notifySchedule success " + schedule)
    }

    private fun addMedicationAction(builder: NotificationCompat.Builder, notificationId: Int, schedule: JSONObject, intent: Intent) {
        // getInt and getString throw if medication_id, reported_for, tier_id or time is missing;
        // optInt defaults schedule_type to 0.
        val medicationId = schedule.getInt("medication_id")
        val reportedFor = schedule.getString("reported_for")
        val tierId = schedule.getInt("tier_id")
        val time = schedule.getString("time")
        val scheduleType = schedule.optInt("schedule_type")
        val showDosageUpdateButton = schedule.optBoolean("show_dosage_update", false)

        var yesString = Dictionary.get("Take_button")
        val checkDrawable = R.drawable.ic_stat_check
        // Take always comes first. The Status enum's ordinal is sent as the status extra, so
        // reordering that enum changes the value the receiver gets.
        builder.addAction(buildMedicationAction(context, yesString, checkDrawable, notificationId, medicationId, reportedFor, tierId, time, scheduleType, MedicationMeasurement.Status.Taken.ordinal))

        // The second button is either a dosage-update shortcut that opens params.intent or a Skip
        // action, never both.
        if (showDosageUpdateButton) {
            val changeString = Dictionary.get("Tracking_for_success_medications_tab_reminder_dosage_button")
            builder.addAction(buildTitrationAction(context, intent, changeString, R.drawable.ic_stat_close))
        } else {
            val skipString = Dictionary.get("Skip_button")
            builder.addAction(buildMedicationAction(context, skipString, R.drawable.ic_stat_close, notificationId, medicationId, reportedFor, tierId, time, scheduleType, MedicationMeasurement.Status.Skipped.ordinal))
        }
    }

    /**
     * Returns the stored counter and saves counter + 1, starting at 1000000 when nothing is
     * stored. Every call uses up one id, so a medication notification with buttons takes three:
     * one for the notification and one per button. The modulo turns Int.MAX_VALUE - 1 + 1 into 0,
     * so the counter wraps to 0 instead of overflowing.
     */
    private fun getNextNotificationId(context: Context): Int {
        val sharedPreferences = context.getSharedPreferences(
                "pref_notifications", Context.MODE_PRIVATE)

        // Get the value of next available notification ID. If
        // this is the first created notification, return the
        // initial value. Otherwise return
        // the last saved next available notification ID.
        val result = sharedPreferences.getInt("notification_id_key", 1000000)

        // Save a new value of next available notification ID.
        sharedPreferences
                .edit()
                .putInt("notification_id_key", (result + 1) % Int.MAX_VALUE)
                .apply()

        // apply() writes to disk asynchronously but updates the in-memory value at once, so
        // back-to-back calls in one process get distinct ids.
        return result
    }

    private fun buildMedicationAction(context: Context, text: String, icon: Int, notificationId: Int, medicationId: Int, reportedFor: String, tierId: Int, time: String, scheduleType: Int, status: Int): NotificationCompat.Action {
        val yesIntent = Intent(context, MedicationStatusUpdateBroadcastReceiver::class.java)
        yesIntent.putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, notificationId)
        yesIntent.putExtra(NotificationsBroadcastReceiver.EXTRA_REPORT_NOTIFICATION, false)
        yesIntent.putExtra("medication_id", medicationId)
        yesIntent.putExtra("reported_for", reportedFor)
        yesIntent.putExtra("tier_id", tierId)
        yesIntent.putExtra("time", time)
        yesIntent.putExtra("schedule_type", scheduleType)
        // The same fields are also sent as a one-element JSON array, where scheduleType appears
        // under the key default_schedule_type.
        yesIntent.putExtra("MEDICATIONS_DATA", JSONArray().put(JSONObject().put("medication_id", medicationId).put("reported_for", reportedFor).put("tier_id", tierId).put("time", time).put("default_schedule_type", scheduleType)).toString())
        yesIntent.putExtra(MedicationStatusUpdateBroadcastReceiver.EXTRA_STATUS, status)
        // The request code is a fresh id, which keeps each action's pending intent apart.
        // FLAG_CANCEL_CURRENT replaces an existing pending intent with the same code, so the new
        // extras are used.
        val pendingYesIntent = Helpers.getBroadcastPendingIntent(context, getNextNotificationId(context), yesIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        // The button fires the broadcast with the status chosen by the caller, Taken or Skipped.
        return NotificationCompat.Action.Builder(icon, text, pendingYesIntent).build()
    }

    private fun buildTitrationAction(context: Context, intent: Intent, text: String, icon: Int): NotificationCompat.Action {
        // A fresh request code gives every dosage-update button its own pending intent.
        val pendingIntent = Helpers.getActivityPendingIntent(context, getNextNotificationId(context), intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // This has its own request code, so it does not overwrite the content intent keyed by
        // notificationId, even though both wrap params.intent.
        return NotificationCompat.Action.Builder(icon, text, pendingIntent).build()
    }
}
