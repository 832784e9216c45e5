/*
 * Reads the device calendar into JSON, one entry per day, and builds a small client context
 * object. getCalendarEvents walks day windows that start at local midnight and queries the
 * calendar instances in each one. Every row not marked free goes to fillOneDayJson, which joins
 * the recurrence object from fillJsonRules with the clipped times that fillDayJson writes. Each
 * window's end becomes the next window's start, so the days follow one another with no gap.
 */
package com.evvolor.activityrecognition.dailyActivity

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.CalendarContract
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.evvolor.core.utils.EventRecurrence
import com.evvolor.core.utils.Utils

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ActivitiesUtils {

    /**
     * Builds a new object on each read, with a "user" object holding the time zone offset from
     * Utils.getCurrentTimeZoneOffset and an os_type of "2"; on a JSONException the trace is
     * printed and whatever was added so far is returned.
     */
    val context: JSONObject
        get() {
            val context = JSONObject()

            try {
                val user = JSONObject()
                user.put("time_zone", Utils.getCurrentTimeZoneOffset())
                user.put("os_type", "2")
                context.put("user", user)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return context
        }

    /**
     * Returns an array of nDays objects, each with a "date" and its "events"; without
     * READ_CALENDAR permission, or when nDays is zero or less, the array is empty.
     */
    @Throws(JSONException::class)
    fun getCalendarEvents(context: Context, nDays: Int): JSONArray {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return JSONArray()
        }

        val allDaysJson = JSONArray()
        val cr = context.contentResolver
        if (cr != null) {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0

            val date = calendar.time
            val dateFormat = Utils.dateFormatterServer
            // The window starts one second before local midnight, so the first query covers
            // 23:59:59 of the previous day up to 23:59:59 of this day.
            var startTime = date.time - 1000
            var endTime: Long

            val projection = arrayOf(CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE, CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.RRULE, CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.AVAILABILITY)

            for (i in 0 until nDays) {
                val dayJson = JSONArray()
                val eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon()
                ContentUris.appendId(eventsUriBuilder, startTime)
                // Each window spans one calendar day.
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                endTime = calendar.timeInMillis - 1000
                ContentUris.appendId(eventsUriBuilder, endTime)
                // The begin and end millis are appended to the Instances URI as path segments, so
                // the provider expands recurring events into the instances that overlap this
                // window.
                val cur = cr.query(eventsUriBuilder.build(), projection, null, null, null)

                if (cur != null) {
                    while (cur.moveToNext()) {
                        val availability = cur.getInt(cur.getColumnIndex(CalendarContract.Instances.AVAILABILITY))
                        if (availability != CalendarContract.EventsEntity.AVAILABILITY_FREE) {
                            fillOneDayJson(startTime, dayJson, cur)
                        }
                    }
                    cur.close()
                }

                //Add start Date and list of events
                val oneDayJson = JSONObject()
                // Adding back the second taken off the start gives the day's midnight, which
                // becomes the date label.
                val startDate = dateFormat.format(Date(startTime + TimeUnit.SECONDS.toMillis(1)))
                try {
                    oneDayJson.put("date", startDate)
                    oneDayJson.put("events", dayJson)
                    allDaysJson.put(i, oneDayJson)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The next window starts where this one ended, one second before the next
                // midnight.
                startTime = endTime
            }
        }

        return allDaysJson
    }

    /**
     * Builds one event object for the current row and appends it only when fillDayJson accepts the
     * row; a JSONException while filling is printed and the row is dropped.
     */
    private fun fillOneDayJson(startTime: Long, dayJson: JSONArray, cur: Cursor) {
        val recurrenceRules = JSONArray()
        fillJsonRules(recurrenceRules, cur)

        val eventJson = JSONObject()
        try {
            if (fillDayJson(startTime, cur, recurrenceRules, eventJson)) {
                dayJson.put(eventJson)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Clips the instance to the span from startTime plus one second to the next midnight, and
     * returns false for all-day instances that end at or before that midnight. For example, an
     * instance from 22:00 the day before to 01:00 gives a start of 00:00, an end of 01:00 and
     * allDay 0.
     */
    @Throws(JSONException::class)
    private fun fillDayJson(startTime: Long, cur: Cursor, recurrenceRules: JSONArray, eventJson: JSONObject): Boolean {
        val startDate = Date(startTime + 1000)
        val cal = Calendar.getInstance()
        cal.timeInMillis = startDate.time
        cal.add(Calendar.DAY_OF_MONTH, 1)
        val endDate = cal.time
        val beginDate: Date
        val eventStartDate: Date
        var eventEndDate: Date

        val dateFormat = Utils.longDateFormatterServer
        cal.timeInMillis = cur.getLong(cur.getColumnIndex(CalendarContract.Instances.BEGIN))
        beginDate = cal.time
        val startsBeforeToday = beginDate.compareTo(startDate) < 0
        val isAllDay = cur.getInt(cur.getColumnIndex(CalendarContract.Instances.ALL_DAY)) == 1
        if (startsBeforeToday || isAllDay)
            eventStartDate = startDate
        else
            eventStartDate = beginDate
        cal.timeInMillis = cur.getLong(cur.getColumnIndex(CalendarContract.Instances.END))
        eventEndDate = cal.time
        // True only when the instance ends strictly after the next midnight; an end exactly at
        // midnight is left as it is.
        val closeToMidnight = eventEndDate.compareTo(endDate) > 0
        if (!closeToMidnight) {
            if (isAllDay) {
                return false
            }
        } else {
            eventEndDate = endDate
        }

        val startDateStr = dateFormat.format(eventStartDate)
        eventJson.put("lastModified", startDateStr)
        eventJson.put("recurrenceRules", recurrenceRules)
        eventJson.put("startDate", startDateStr)
        eventJson.put("allDay", if (startsBeforeToday && closeToMidnight || isAllDay) 1 else 0)
        eventJson.put("endDate", dateFormat.format(eventEndDate))
        eventJson.put("location", cur.getString(cur.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION)))

        return true
    }

    /**
     * Appends one object with the interval, frequency and BYDAY entries of the row's RRULE; when
     * the rule is empty, the values come from an EventRecurrence that was never parsed.
     */
    @Throws(JSONException::class)
    private fun fillJsonRules(dayJson: JSONArray, cur: Cursor) {
        val rrule = cur.getString(cur.getColumnIndex(CalendarContract.Instances.RRULE))
        val recurrence = EventRecurrence()
        if (!TextUtils.isEmpty(rrule))
            recurrence.parse(rrule)
        val obj = JSONObject()
        obj.put("interval", recurrence.interval)
        obj.put("frequency", recurrence.freq)
        val days = JSONArray()
        val byday = recurrence.byday
        if (byday != null)
            for (day in byday)
                days.put(day)
        obj.put("daysOfTheWeek", days)
        dayJson.put(obj)
    }
}
