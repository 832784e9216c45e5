/*
 * Schedule strategy that moves dates to week boundaries from DateUtils and always queries weekly
 * goals.
 */
package com.evvolor.medication.models.schedule

import com.evvolor.core.utils.DateUtils
import com.evvolor.core.utils.Utils
import com.evvolor.medication.goals.models.MedicationUserGoals

import java.util.Date

object WeeklyScheduleStrategy : ScheduleStrategy {

    override fun getQueryDate(initialDate: String): String {
        val calendarSelected = Utils.convertServerStringToDate(initialDate)
        // The week start is computed first and passed to getEndOfWeekDate, rather than the
        // selected date itself.
        val endOfWeek = DateUtils.getEndOfWeekDate(DateUtils.getStartOfWeekDate(calendarSelected))
        return Utils.convertDateToServerString(endOfWeek)
    }

    override fun getAchievedGoalDate(date: Date): Date = DateUtils.getStartOfWeekDate(date)

    /**
     * Ignores the given goal type and always returns WEEKLY's ordinal.
     */
    override fun getQueryGoalType(goalType: MedicationUserGoals.GoalType): Int =
        MedicationUserGoals.GoalType.WEEKLY.ordinal

    override fun getMeasurementDateForStreak(date: String): String {
        val measurementDate = Utils.convertServerStringToDate(date)
        // Dates that share a week start map to the same key, so they count once in the streak.
        return Utils.convertDateToServerString(DateUtils.getStartOfWeekDate(measurementDate))
    }
}
