/*
 * Schedule strategy that behaves like BaseScheduleStrategy: dates come back unchanged and the goal
 * type's own ordinal is used.
 */
package com.evvolor.medication.models.schedule

import com.evvolor.medication.goals.models.MedicationUserGoals

import java.util.Date

object DailyScheduleStrategy : ScheduleStrategy {
    override fun getQueryDate(initialDate: String): String = initialDate

    override fun getAchievedGoalDate(date: Date): Date = date

    override fun getQueryGoalType(goalType: MedicationUserGoals.GoalType): Int = goalType.ordinal

}
