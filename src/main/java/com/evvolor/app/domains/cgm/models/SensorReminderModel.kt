/*
 * Holds one reminder's type, local time and date, and schedule options, and builds its display
 * text and its JSON form for the server. toServerObject changes the model in place: it adds any
 * delay to the time, shifts date and time to UTC, sets daily reminders to today's date, and then
 * joins date and time into next_date_time. removeDelay and fromUTC undo those steps by subtracting
 * the delay and converting UTC back to local time. All four of these functions rewrite time, so
 * the order they run in decides the result.
 */
package com.evvolor.app.domains.cgm.models

import android.os.Parcelable

import com.evvolor.app.domains.cgm.views.reportFlows.replacement.CGMReplacementDayFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.withTime

import java.util.Calendar
import java.util.Date

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class SensorReminderModel(
    val type: SensorReminderType.ReminderType,
    var time: String,
    var date: String,
    var day: CGMReplacementDayFragment.SensorReplacementReminderDay? = null,
    var frequency: SensorReplacementFrequency? = null,
    var enabled: Boolean = false,
    var secondTime: String? = null,
    var delayMins: Int? = null
): Parcelable {

    /**
     * Sensor-category reminders fill "[time]" and a placeholder with the formatted date, and give
     * null when the type has no descriptionKey. Other categories show the time alone, or "time,
     * secondTime" when a second time is set.
     */
    val description: String?
        get() = if (type.category == SensorReminderType.REMINDER_CATEGORY.SENSOR) {
            val dateString = AppUtils.toPrettyString(AppUtils.toDate(date), false)
            type.descriptionKey?.let {
                Dictionary.get(it)
                    .replace("[time]", time)
                    .replacePlaceHolder(dateString)
            }
        } else {
            secondTime?.let { "$time, $it" } ?: time
        }

    /**
     * serverKey is the value sent to the server, and key is looked up in Dictionary to get the
     * display text.
     */
    enum class SensorReplacementFrequency(val serverKey: String, val key: String) {
        DAILY("DAILY", "Reminder_frequency_1_day"),
        WEEK("WEEKLY", "Reminder_frequency_1_week"),
        TWO_WEEKS("EVERY_TWO_WEEKS", "Reminder_frequency_2_weeks"),
        THREE_WEEKS("EVERY_THREE_WEEKS", "Reminder_frequency_3_weeks"),
        MONTH("MONTHLY", "Reminder_frequency_1_month"),
        TWO_MONTHS("EVERY_TWO_MONTHS", "Reminder_frequency_2_months"),
        THREE_MONTHS("EVERY_THREE_MONTHS", "Reminder_frequency_3_months"),
        SIX_MONTHS("EVERY_SIX_MONTHS", "Reminder_frequency_6_months"),
        YEAR("YEARLY", "Reminder_frequency_1_year"),
        RELATIVE("RELATIVE_TO_SENSOR_END", "");

        val text: String
            get() = Dictionary.get(key)

        companion object {
            // A server key that matches no entry falls back to DAILY instead of failing.
            fun getByKey(key: String): SensorReplacementFrequency =
                values().firstOrNull { it.serverKey == key } ?: DAILY
        }
    }
}

@Throws(JSONException::class)
fun SensorReminderModel.toServerObject(): JSONObject {
    this.addDelay()
    this.toUTC()

    if (this.frequency == SensorReminderModel.SensorReplacementFrequency.DAILY) {
        // Daily reminders are anchored to today's date
        this.date = AppUtils.toServerString(Date())
    }

    val sensorReplacementDate = AppUtils.toDate(date)
    // If the time cannot be parsed, the current time is used.
    val reminderTime = AppUtils.toTime(time) ?: Date()
    val dateTime = AppUtils.toServerString(withTime(sensorReplacementDate, reminderTime), true)

    val serverObject = JSONObject()
    serverObject.put("notification_type_id", type.id)
    serverObject.put("enabled", enabled)
    serverObject.put("next_date_time", dateTime)
    // days_from_target is only written when a day is set, and a null frequency leaves no
    // "frequency" key, because org.json removes a key that is put with null.
    day?.let { serverObject.put("days_from_target", it.count) }
    serverObject.put("frequency", frequency?.serverKey)

    return serverObject
}

/**
 * Moves time forward by delayMins and stores it in server time format, so 08:00 with 15 becomes
 * 08:15. If the time cannot be parsed, it is left unchanged.
 */
fun SensorReminderModel.addDelay() {
    this.delayMins?.GreaterThenZeroOr()?.let {
        time = AppUtils.toTime(time)
            ?.let { date -> AppUtils.add(date, Calendar.MINUTE, it.toInt()) }
            ?.let { date -> AppUtils.toServerTime(date) } ?: time
    }
}

/**
 * Does the same as addDelay but moves the time back by delayMins.
 */
fun SensorReminderModel.removeDelay() {
    this.delayMins?.GreaterThenZeroOr()?.let {
        time = AppUtils.toTime(time)
            ?.let { date -> AppUtils.subtract(date, Calendar.MINUTE, it.toInt()) }
            ?.let { date -> AppUtils.toServerTime(date) } ?: time
    }
}

/**
 * Date and time are converted together so that a shift past midnight also changes the date. At
 * UTC−5, 22:00 local becomes 03:00 on the next day.
 */
fun SensorReminderModel.toUTC() {
    val sensorReplacementDate = AppUtils.toDate(date)
    val reminderTime = AppUtils.toTime(time) ?: Date()
    val dateTime = AppUtils.localToUTC(withTime(sensorReplacementDate, reminderTime))
    date = AppUtils.toServerString(dateTime)
    time = AppUtils.toServerTime(dateTime)
}

fun SensorReminderModel.fromUTC() {
    val sensorReplacementDate = AppUtils.toDate(date)
    val reminderTime = AppUtils.toTime(time) ?: Date()
    val dateTime = AppUtils.UTCToLocal(withTime(sensorReplacementDate, reminderTime))
    date = AppUtils.toServerString(dateTime)
    time = AppUtils.toServerTime(dateTime)
}
