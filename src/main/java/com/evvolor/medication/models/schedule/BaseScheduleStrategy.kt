/*
 * Schedule strategy that passes every date through unchanged and uses the goal type's own ordinal
 * for queries.
 */
package com.evvolor.medication.models.schedule

import com.evvolor.medication.goals.models.MedicationUserGoals

import java.util.Date

object BaseScheduleStrategy : ScheduleStrategy {
    override fun getQueryDate(initialDate: String): String = initialDate

    override fun getAchievedGoalDate(date: Date): Date = date

    override fun getQueryGoalType(goalType: MedicationUserGoals.GoalType): Int = goalType.ordinal
}
