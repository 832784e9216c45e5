package com.evvolor.weightlib

import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils

object WeightHelper {
    var MINIMUM_BMI_FOR_WEIGHT_GOAL = 25
        private set
    private var IMPERIAL_MULTIPLIER = 2.20462f
    private var WEIGHT_PRECISION = 1
    var WEIGHT_PERCENTAGE_TO_LOSS = 0.07f
        private set

    /**
     * Rounds the magnitude and then restores the sign, so a negative value rounds the same way as
     * its positive counterpart.
     */
    fun roundToPrecision(value: Float, precision: Int = WEIGHT_PRECISION): Float {
        var temp = value
        var isNegative = false

        // gets rid of negative values
        if (value < 0) {
            temp *= -1f
            isNegative = true
        }

        // rounds the float to the desired number of decimal places
        temp = Utils.round(temp, precision)

        // restores negative sign
        if (isNegative) {
            temp *= -1f
        }

        return temp
    }

    /**
     * Height is in centimeters. Example: 70 kg at 175 cm gives 70 / 3.0625 = 22.857, rounded to
     * 22.9 at the default precision.
     */
    fun calcBmi(weight: Float, height: Float): Float {
        // gets weight in mass and height in meters
        val newHeight = height / 100f
        return roundToPrecision(weight / (newHeight * newHeight))
    }

    /**
     * Calculates weight from BMI and height in centimeters
     * @param height Height in centimeters
     */
    fun calcWeightFromBmi(height: Float, desiredBmi: Float = MINIMUM_BMI_FOR_WEIGHT_GOAL.toFloat()): Float {
        val newHeight = height / 100f
        // Not rounded, unlike calcBmi. Example: 180 cm at BMI 25 gives 25 × 3.24 = 81.0.
        return desiredBmi * (newHeight * newHeight)
    }

    val weightUnitText: String
        get() = weightLabel

    fun reachedHealthyBMI(): Boolean {
        // The comparison is strict, so a BMI equal to the lower bound returns false.
        return UserEvvolor.getInstance().bmi < getLowerBMI()
    }
}
