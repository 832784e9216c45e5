/*
 * Converts a server reminder response into a SensorReminderModel, looking up the type, day and
 * frequency enums from their raw values.
 */
package com.evvolor.app.domains.cgm.models

import com.evvolor.app.domains.cgm.views.reportFlows.replacement.CGMReplacementDayFragment
import com.evvolor.app.util.AppUtils

/**
 * To convert from api to instance
 */
fun CgmScheduleReminderResponse.convertToReminder(): SensorReminderModel {
    // dateTime is used twice: re-parsed through toDate and toServerTime to give the time, and
    // passed unchanged as the date; apply then runs fromUTC on the new model before it is
    // returned.
    return SensorReminderModel(
        SensorReminderType.ReminderType.getById(this.type),
        AppUtils.toServerTime(AppUtils.toDate(this.dateTime, true)),
        this.dateTime,
        CGMReplacementDayFragment.SensorReplacementReminderDay.getByCount(this.daysFromTarget),
        SensorReminderModel.SensorReplacementFrequency.getByKey(this.frequency),
        this.enabled
    ).apply { fromUTC() }
}
