/*
 * Decides whether the weight-loss goal was reached and should be shown, remembering the
 * achievement date and goal value in shared preferences. If the stored date is newer than seven
 * days ago, the data comes back carrying the remembered goal value; an older date is removed.
 * Otherwise the data is returned only when the current weight is at or below a goal that differs
 * from the remembered one, and then that goal and today's date are stored.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.core.Core
import com.evvolor.core.utils.Utils

import java.util.Calendar
import java.util.Date

internal object WeightGoalAchievedRecorder : (WeightProgressData) -> WeightProgressData? {

    override fun invoke(data: WeightProgressData): WeightProgressData? {
        val prefs = Core.getInstance().sharedPreferences
        //IF ALREADY ACHIVED
        val weightAchievedDate = prefs.getString(
            "weight_goal_progress_achieved",
            null
        )
        // The date seven days back is formatted with the server formatter so it can be compared as
        // a string with the stored value.
        val dateLimit: String = Utils.dateFormatterServer.run {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -7)
            format(calendar.time)
        }
        if (weightAchievedDate.isNullOrEmpty().not()) {
            if (weightAchievedDate!! > dateLimit) {
                return WeightProgressData(
                    initialWeight = data.initialWeight,
                    lastMeasurementBeforeCurrentWeek = data.lastMeasurementBeforeCurrentWeek,
                    currentWeight = data.currentWeight,
                    hasMeasurementThisWeek = data.hasMeasurementThisWeek,
                    weightLossGoal = prefs.getFloat(
                        "weight_goal_value_achieved",
                        -1f
                    ),
                    weeklyWeightGoal = data.weeklyWeightGoal,
                    destinationGoalDate = data.destinationGoalDate
                )
            }
            // Reached only for an older date, since the recent case has already returned.
            prefs.edit().remove("weight_goal_progress_achieved").apply()
        }
//        If not, check if must show it
        return data.takeIf {
            // A null goal is compared against Float.MIN_VALUE, the smallest positive float.
            data.currentWeight <= (data.weightLossGoal ?: Float.MIN_VALUE) && prefs.getFloat(
                "weight_goal_value_achieved",
                -1f
            ) != data.weightLossGoal
        }?.also {
            prefs.edit().putString(
                "weight_goal_progress_achieved",
                Utils.dateFormatterServer.format(Date())
            ).putFloat(
                "weight_goal_value_achieved",
                it.weightLossGoal!!
            ).apply()
        }
    }

}
