/*
 * Checks whether this week's weight goal is met and stores a flag keyed by the week's start date,
 * so any one week reports true at most once.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.app.util.DateUtils
import com.evvolor.core.Core

internal object WeeklyGoalAchievedChecker : (WeightProgressData) -> Boolean {

    override fun invoke(data: WeightProgressData): Boolean {
        // Without a measurement this week the result is false and preferences are left untouched.
        return data.takeIf { it.hasMeasurementThisWeek }?.let {
            val prefs = Core.getInstance().sharedPreferences
            val weeklyGoalAchievedKey =
                "weekly_weight_goal_achieved_" + DateUtils.getStartOfWeekDate()
            // The goal is met when the current weight is at most the last pre-week weight minus
            // this goal; for example, 80 minus 0.5 allows 79.4.
            val weightWeeklyGoal = data.weeklyWeightGoal

            (!prefs.getBoolean(weeklyGoalAchievedKey, false) && weightWeeklyGoal > 0
                    && data.currentWeight <= (data.lastMeasurementBeforeCurrentWeek - weightWeeklyGoal))
                    .also { achieved ->
                        if (achieved) {
                            prefs.edit().putBoolean(weeklyGoalAchievedKey, true).apply()
                        }
                    }
        } ?: false
    }

}
