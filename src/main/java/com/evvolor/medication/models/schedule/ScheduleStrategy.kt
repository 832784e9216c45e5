package com.evvolor.medication.models.schedule

import com.evvolor.core.utils.Utils
import com.evvolor.medication.goals.models.MedicationUserGoals

import java.util.Calendar
import java.util.Date

interface ScheduleStrategy {
    fun getQueryDate(initialDate: String): String

    fun getAchievedGoalDate(date: Date): Date

    /**
     * By default each measurement date is its own streak key.
     */
    fun getMeasurementDateForStreak(date: String): String = date

    fun getQueryGoalType(goalType: MedicationUserGoals.GoalType): Int

    // Moves the selected date to the given weekday of the same week, or of the next week if that day has passed and requested
    fun getWeekdayDateServerString(selectedDateString: String, dayOfWeek: Int, nextWeekIfPassed: Boolean = false): String {
        val calendar = Calendar.getInstance()

        calendar.time = Utils.convertServerStringToDate(selectedDateString)
        val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Wednesday (4) to Monday (2) gives -2,
        // so the date moves back to that week's Monday. With nextWeekIfPassed, it becomes -2 + 7 =
        // 5 days forward instead.
        val daysUntilNext = dayOfWeek - currentDayOfWeek
        val daysAdvance =
            daysUntilNext + if (nextWeekIfPassed && currentDayOfWeek > dayOfWeek) 7 else 0

        calendar.add(Calendar.DAY_OF_YEAR, daysAdvance)

        return Utils.convertDateToServerString(calendar.time)
    }
}
