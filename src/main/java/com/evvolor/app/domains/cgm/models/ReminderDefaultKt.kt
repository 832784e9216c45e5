/*
 * Builds a SensorReminderModel from a ReminderDefault. The time is parsed from the default's time
 * string and falls back to the current time. For SENSOR-category types, the date is counted from
 * the current CGM model's start and end dates; other categories, or a missing date, fall back to
 * today.
 */
package com.evvolor.app.domains.cgm.models

import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.cgm.views.reportFlows.replacement.CGMReplacementDayFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.utils.getCalendar
import java.util.Calendar
import java.util.Date

/**
 * To convert from api to instance
 */
fun ReminderDefault.toReminder(): SensorReminderModel {
    val reminderType = SensorReminderType.ReminderType.getById(this.id)
    return SensorReminderModel(
        type = reminderType,
        time = AppUtils.toTime(this.time, true)?.let { AppUtils.toServerTime(it) }
            ?: AppUtils.toServerTime(Date()),
        date = if (reminderType.category == SensorReminderType.REMINDER_CATEGORY.SENSOR) {
            // daysBefore takes priority when both counts are positive. For example, daysBefore 2
            // with an end date on the 10th gives the 8th. A missing or unparsable end date counts
            // back from now.
            if (this.daysBefore > 0) {
                val calendar = CgmFeatureInstance.cgmModel?.endDate?.let { AppUtils.toDate(it) }?.getCalendar()
                    ?: Calendar.getInstance()
                calendar.add(Calendar.DAY_OF_YEAR, -(this.daysBefore))
                AppUtils.toServerString(calendar.time)
            } else if (this.daysAfter > 0) {
                val calendar = CgmFeatureInstance.cgmModel?.startDate?.let { AppUtils.toDate(it) }?.getCalendar()
                    ?: Calendar.getInstance()
                calendar.add(Calendar.DAY_OF_YEAR, this.daysAfter)
                AppUtils.toServerString(calendar.time)
            } else {
                // This is null when no CGM model is loaded; the elvis below then uses today's
                // date.
                CgmFeatureInstance.cgmModel?.endDate
            }
        } else {
            null
        } ?: AppUtils.toServerString(Date()),
        day =
        CGMReplacementDayFragment.SensorReplacementReminderDay.getByCount(this.daysBefore),
        frequency = this.getFrequency(),
        enabled = this.enabled
    )
}
