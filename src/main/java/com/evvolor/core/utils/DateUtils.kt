/*
 * Computes week ranges and day gaps for dates, leaving the week's first day to UserEvvolor. A date
 * is formatted and reparsed with a server formatter, which keeps only the fields that format
 * holds, before its week start is found. The week end is six days after that start. Results come
 * back as Dates or as formatted server strings.
 */
package com.evvolor.core.utils

import com.evvolor.core.UserEvvolor

import java.util.Calendar
import java.util.Date

object DateUtils {

    fun getStartOfWeekDate(date: Date): Date {
        val sdf = Utils.dateFormatterServer
        // The format-then-parse round trip drops any part of the date that dateFormatterServer
        // does not print.
        val dateNormalized = sdf.parse(sdf.format(date))
        return UserEvvolor.getStartWeekDate(dateNormalized!!.time)
    }

    private fun getStartOfWeekDateWithTime(date: Date): Date {
        val sdf = Utils.longDateFormatterServer
        val dateNormalized = sdf.parse(sdf.format(date))
        return UserEvvolor.getStartWeekDate(dateNormalized!!.time)
    }

    fun getEndOfWeekDate(startOfWeekDate: Date): Date {
        val c = getCalendar(startOfWeekDate)
        // Adding six days to the first day gives the seventh, e.g. Monday the 3rd gives Sunday the
        // 9th.
        c.add(Calendar.DAY_OF_YEAR, 6)
        return c.time
    }

    fun getWeekDatesWithTime(date: Date, withTime: Boolean): Pair<String, String> {
        val weekInitialDate = getStartOfWeekDateWithTime(date)
        val weekFinalDate = getEndOfWeekDate(weekInitialDate)
        // Both ends come from the start computed with longDateFormatterServer, and withTime only
        // picks how they are printed.
        return if (withTime) Pair(
            Utils.longDateFormatterServer
                .format(weekInitialDate),
            Utils.longDateFormatterServer.format(weekFinalDate)
        ) else Pair(Utils.convertDateToServerString(weekInitialDate), Utils.convertDateToServerString(weekFinalDate))
    }

    fun getDaysDifference(actualDate: Date?, otherDate: Date?): Int {
        return if (actualDate == null || otherDate == null) {
            // 86400000 is milliseconds per day; integer division truncates toward zero, so +36
            // hours gives 1 and −36 hours gives −1.
            0
        } else ((otherDate.time - actualDate.time) / 86400000.toLong()).toInt()
    }
}
