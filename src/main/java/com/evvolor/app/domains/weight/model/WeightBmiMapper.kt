/*
 * Maps the latest measurement to its BMI and to the percentage change against the BMI of the
 * user's initial weight.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.core.UserEvvolor
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.model.MeasureWeight

internal object WeightBmiMapper : (MeasureWeight?) -> WeightBmiData {

    override fun invoke(weight: MeasureWeight?): WeightBmiData {
        // A null measurement yields zero BMI and zero change.
        if (weight == null) {
            return WeightBmiData(0f, 0f)
        }
        return with(UserEvvolor.getInstance()) {
            val initialWeight: Float = initialWeight
            // Initial BMI is null when initialWeight is not positive, which makes the ratio 1 and
            // the change 0.
            val initialBmi: Float? = WeightHelper.calcBmi(initialWeight, heightUser).toFloat()
                .takeIf { initialWeight > 0 }
            // The stored BMI is used when it is positive; otherwise it is computed from the weight
            // and the user's height.
            val bmi = if (weight.bmi > 0) weight.bmi else WeightHelper.calcBmi(
                weight.weight,
                heightUser
            )
            val bmiPercentageDiff: Float = initialBmi?.let { bmi / it } ?: 1f

            // For example, an initial BMI of 25 and a current BMI of 24 give a ratio of 0.96 and a
            // changedBmi of -4.
            WeightBmiData(
                currentBmi = bmi,
                changedBmi = -(100 * (1 - bmiPercentageDiff))
            )
        }
    }

}
