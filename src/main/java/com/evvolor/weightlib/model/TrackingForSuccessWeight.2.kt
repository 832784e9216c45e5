package com.evvolor.weightlib.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.roundTo
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.convertWeightToSelectedMetric
import com.evvolor.weightlib.db.WeightDatabase
import java.text.ParseException
import java.util.Date

/**
 * Emits null while no weight has been stored; otherwise rebuilds all figures whenever the last two
 * history rows change.
 */
fun getTrackingForSuccessWeight(): LiveData<TrackingForSuccessWeight?> {
    val userEvvolor = UserEvvolor.getInstance()
    // The first row is used as the newest measure and the last as the one before it.
    return Transformations.map(WeightDatabase.getInstance().weightHistory().getLast(2)) { lastAddedWeights ->
        var trackingSuccessWeight: TrackingForSuccessWeight? = null
        val initialWeight = userEvvolor.getInitialWeight()
        lastAddedWeights.firstOrNull()?.let { newWeightMeasure ->
            val weightUser = userEvvolor.getWeightUser()
            val heightUser = userEvvolor.getHeightUser()
            // Without a stored goal, aim for the default percentage below the initial weight
            val defaultGoal = WeightGoalManager.getCurrentGoal()?.weightGoal
                ?: roundTo(initialWeight) * (1f - WeightHelper.WEIGHT_PERCENTAGE_TO_LOSS)
            val currentGoal = roundTo(defaultGoal)

            // A goal below the minimum BMI is replaced by the weight matching that BMI
            val goal = currentGoal.let {
                if (WeightHelper.calcBmi(it, heightUser) < WeightHelper.MINIMUM_BMI_FOR_WEIGHT_GOAL) {
                    WeightHelper.roundToPrecision(WeightHelper.calcWeightFromBmi(heightUser))
                } else {
                    it
                }
            }

            trackingSuccessWeight = TrackingForSuccessWeight().apply {
                lastWeightUpdate = roundTo(weightUser.convertWeightToSelectedMetric())
                this.initialWeight = roundTo(initialWeight.convertWeightToSelectedMetric())
                weightLossGoal = roundTo(goal.convertWeightToSelectedMetric())
                reachWeightLossGoal = roundTo((this.initialWeight - this.weightLossGoal))
                // Becomes negative once the latest weight is below the goal.
                leftToReachWeightLossGoal = roundTo((this.lastWeightUpdate - this.weightLossGoal))

                lastWeightLossOrGain = with(newWeightMeasure) {
                    // With only one row the previous weight falls back to the newest, so the
                    // change is 0.
                    WeightHelper.roundToPrecision((weight - (lastAddedWeights.lastOrNull()?.weight ?: newWeightMeasure.weight)).convertWeightToSelectedMetric())
                }

                lastWeightUpdateDate = try {
                    val startDay = Utils.longDateFormatterServer.parse(newWeightMeasure.measureDate)
                    Utils.compareTwoDates(startDay, Date()).toInt()
                } catch (e: ParseException) {
                    e.printStackTrace()
                    // An unparseable date is shown as 0 days since the update.
                    0
                }
                val weightVariation = roundTo(this.lastWeightUpdate - this.initialWeight)
                // A variation of zero sets neither loss nor gain; a loss is stored as a positive
                // number.
                if (weightVariation != 0f) {
                    if (weightVariation < 0f) {
                        weightLoss = -1 * weightVariation
                    } else {
                        weightGain = weightVariation
                    }
                }
                // A gain adds to the distance still to cover, a loss adds nothing: initial 90,
                // goal 80, latest 92 gives 10 + 2 = 12.
                progressBarReachWeightLoss =
                    roundTo((reachWeightLossGoal + weightVariation.coerceAtLeast(0f)))
            }
        }
        trackingSuccessWeight
    }
}
