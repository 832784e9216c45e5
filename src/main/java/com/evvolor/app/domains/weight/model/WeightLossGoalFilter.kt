/*
 * Keeps the data only while the current weight is above the goal; with a null goal the comparison
 * uses Float.MAX_VALUE, which gives null.
 */
package com.evvolor.app.domains.weight.model

internal object WeightLossGoalFilter : (WeightProgressData) -> WeightProgressData? {

    override fun invoke(data: WeightProgressData): WeightProgressData? {
        return data.takeUnless {
            data.currentWeight <= (data.weightLossGoal ?: Float.MAX_VALUE)
        }
    }

}
