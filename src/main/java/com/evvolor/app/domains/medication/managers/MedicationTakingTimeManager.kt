/*
 * Builds the taking-time choices offered for a medication report on a given date, based on the
 * schedule type.
 */
package com.evvolor.app.domains.medication.managers

import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.util.DateUtils
import com.evvolor.medication.models.ScheduleType
import java.util.Date

object MedicationTakingTimeManager {

    /**
     * Read once when the object is first used; it is a val and is never refreshed.
     */
    private val scheduleType = MedicationData.getMedicationScheduleType()

    fun getOptions(date: Date, isDateConfigEnabled: Boolean = false): List<TakingTime> {
        val isWeekly: Boolean = scheduleType == ScheduleType.Weekly
        val isDaily: Boolean = scheduleType == ScheduleType.Daily

        // Daily schedules always offer Now and OnTime. Weekly schedules offer Now only in the
        // current week and OnTime only for past dates.
        val showNow = DateUtils.isCurrentlySameWeekAsDate(date) || isDaily
        val showOnTime = date.before(Date()) || isDaily

        // Example: a weekly schedule with a date in an earlier week gives [OnTime,
        // SetDateAndTime].
        val options = listOfNotNull(
            if (showNow)
                TakingTime.Now
            else
                null,
            if (showOnTime)
                TakingTime.OnTime
            else
                null,
            if (!isWeekly)
                TakingTime.SetTime
            else
                null,
            if (isWeekly)
                TakingTime.SetDateAndTime
            else
                null
        )

        return options
    }

    /**
     * Returns the position of OnTime, or 0 when it is absent; [Now, OnTime, SetTime] gives 1.
     */
    fun List<TakingTime>.getStartIndex(): Int {
        val startIndex = indexOf(TakingTime.OnTime)

        return if (startIndex == -1) 0
        else startIndex
    }
}
