/*
 * Measurement kinds whose value is ordinal minus one, so none is -1.
 */
package com.evvolor.bgm.models

enum class MeasureType {
    none, fasting, preMeal, afterMeal, exercise,
    preBreakfast, afterBreakfast, preLunch,
    afterLunch, preDinner, afterDinner, bedtime, other, nightMeasurement;

    val value = (ordinal - 1)

    companion object {
        // getByValue(1) reads index 2, preMeal; values outside -1..12 throw.
        fun getByValue(value: Int) = MeasureType.values()[value + 1]
    }
}
