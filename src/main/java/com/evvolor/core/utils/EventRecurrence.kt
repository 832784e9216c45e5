package com.evvolor.core.utils

import java.util.Calendar

/**
 * A calendar event's repeat rule (RFC 5545 RRULE such as "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE"):
 * freq 1 (secondly) to 7 (yearly), 0 when absent; byday as Calendar day numbers (Sunday 1).
 */
class EventRecurrence {
    var freq = 0
    var interval = 0
    var byday: IntArray? = null

    fun parse(rule: String) {
        for (part in rule.split(';')) {
            val value = part.substringAfter('=', "").uppercase()
            when (part.substringBefore('=').uppercase()) {
                "FREQ" -> freq = FREQUENCIES.indexOf(value) + 1
                "INTERVAL" -> interval = value.toIntOrNull() ?: 0
                // A day may carry an ordinal ("-1SU", "2MO"); only the day is kept.
                "BYDAY" -> byday = value.split(',').map { DAYS.indexOf(it.takeLast(2)) + Calendar.SUNDAY }
                    .filter { it >= Calendar.SUNDAY }.toIntArray()
            }
        }
    }

    companion object {
        private val FREQUENCIES = listOf("SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY")
        private val DAYS = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")
    }
}
