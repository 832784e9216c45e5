/*
 * Builds WeightProgressData from a positional list: index 0 holds a this-week flag, 1 the latest
 * measurement, 2 the last measurement before this week, and 3 the active goals.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.weightlib.model.MeasureWeight
import com.evvolor.weightlib.model.WeightGoal

internal object WeightProgressMapper : (List<Any?>) -> WeightProgressData {

    override fun invoke(it: List<Any?>): WeightProgressData {
        // A missing measurement gives a weight of 0.
        val lastWeight = (it[1] as MeasureWeight?)?.weight ?: 0f
        // The safe cast yields null if index 3 is not a list; the element type is not checked.
        val activeGoalsData = it[3] as? List<WeightGoal>

        val activeGoal = activeGoalsData?.firstOrNull()
        val goalCreatedDate =
            activeGoal?.createdAt?.let(AppUtils::toDate)
        val registrationDate =
            UserEvvolor.getInstance().dateRegisDate?.let(AppUtils::toDate)
        // A goal created on the registration date takes the user's initial weight, another goal
        // its start weight, and no goal the user's current weight; two null dates also count as
        // equal, and a non-positive result falls back to the initial weight.
        val initialWeight = when {
            goalCreatedDate == registrationDate -> UserEvvolor.getInstance().initialWeight
            activeGoal != null -> activeGoal.startWeight
            else -> UserEvvolor.getInstance().weightUser
        }.takeIf { it > 0 }
            ?: UserEvvolor.getInstance().initialWeight
        // A missing or non-positive goal becomes 0.
        val weightLossGoal =
            activeGoal?.weightGoal?.takeIf { it > 0 }
                ?: 0f


        val lastMeasurementBeforeCurrentWeek = (it[2] as MeasureWeight?)?.weight ?: 0f

        return WeightProgressData(
            initialWeight = initialWeight,
            lastMeasurementBeforeCurrentWeek = lastMeasurementBeforeCurrentWeek,
            currentWeight = lastWeight,
            hasMeasurementThisWeek = it[0] as? Boolean ?: false,
            weightLossGoal = weightLossGoal,
            weeklyWeightGoal = activeGoal?.weeklyWeightGoal ?: 0f,
            destinationGoalDate = activeGoal?.goalDate ?: ""
        )
    }

}
