/*
 * Imperial bounds and defaults converted once from metric: height 100 to 220 cm (default 170) in
 * feet, waist 100 cm in inches, weight 70 kg in pounds.
 */
package com.evvolor.app.util

import com.evvolor.app.util.bottomSheet.cmAndInch.DistanceUnit
import com.evvolor.app.util.bottomSheet.weight.WeightUnit

object MeasurementsConsts {
    val HEIGHT_IMPERIAL_MIN = DistanceUnit.CM.toFeet(100f)
    val HEIGHT_IMPERIAL_MAX = DistanceUnit.CM.toFeet(220f)
    val HEIGHT_IMPERIAL_DEFAULT = DistanceUnit.CM.toFeet(170f)
    val WAIST_IMPERIAL_DEFAULT = DistanceUnit.CM.toInches(100f)
    val WEIGHT_IMPERIAL_DEFAULT = WeightUnit.KILOGRAMS.toPounds(70f)
}
