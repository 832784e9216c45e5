/*
 * Turns the number of days left before a sensor replacement into a status, and each status carries
 * an optional icon, a Dictionary string key and a color.
 */
package com.evvolor.app.domains.cgm.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.abbott.adc.freestyle.mfs.us.R

/**
 * This range is inclusive, so 1, 2 or 3 days left all count as a warning.
 */
private val WARNING_STATUS_RANGE_IN_DAYS =
    1..3

enum class SensorReminderStatusType(@DrawableRes val drawableId: Int?, val stringFormat: String, @ColorRes val colorId: Int) {
    UNDEFINED(
        null,
        "",
        R.color.gray
    ),
    /**
     * VALID and REPLACE_WARNING share the same string key and differ only in icon and color.
     */
    VALID(
        null,
        "Sensor_replacement_days_left",
        R.color.reminder_color_green
    ),
    REPLACE_NOW(
        R.drawable.ic_sensor_reminder_replace,
        "Sensor_replacement_today",
        R.color.reminder_color_red
    ),
    REPLACE_WARNING(
        R.drawable.ic_sensor_reminder_warning,
        "Sensor_replacement_days_left",
        R.color.reminder_color_orange
    ),
    REPLACE_CRITICAL(
        R.drawable.ic_sensor_reminder_critical,
        "Sensor_replacement_due",
        R.color.reminder_color_red
    );

    companion object {
        // Maps the days left until sensor replacement to a status
        fun init(daysLeft: Int?): SensorReminderStatusType =
            when {
                // The checks run in order: null gives UNDEFINED, negative days mean overdue, 0
                // means today, 2 gives a warning, and 4 or more gives VALID.
                daysLeft == null -> UNDEFINED
                daysLeft < 0 -> REPLACE_CRITICAL
                daysLeft == 0 -> REPLACE_NOW
                WARNING_STATUS_RANGE_IN_DAYS.contains(daysLeft) -> REPLACE_WARNING
                else -> VALID
            }
    }
}
