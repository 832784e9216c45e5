/*
 * Converts lengths held in centimeters to the user's chosen unit for display, formats them with
 * labels, and converts entered values back to centimeters. The private isMetricUser check re-reads
 * the user's units setting on each access and picks every branch. Metric users see centimeters
 * with a dictionary label. Others see inches, either alone with a double-prime mark or split into
 * feet and inches.
 */
package com.evvolor.app.util.bottomSheet.cmAndInch

import com.evvolor.app.settings.units.Units
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.roundTo

import kotlin.math.roundToInt

/**
 * The input is taken as centimeters and becomes inches only for non-metric users; it is rounded to
 * round places only when round is given.
 */
fun convertCmOrInchToSelectedUnit(value: Float, round: Int? = null): Float {
    var cmOrInch = value
    /** Convert To inch*/
    if (isMetricUser.not())
        cmOrInch = DistanceUnit.CM.toInches(value)
    return if (round != null) cmOrInch.roundTo(round) else cmOrInch
}

/**
 * This is the inverse of convertCmOrInchToSelectedUnit: for non-metric users the value is inches,
 * so 10 becomes 25.4.
 */
fun convertCmOrInchToMetric(value: Float): Float {
    if (isMetricUser.not()) {
        return DistanceUnit.INCH.toCentimeters(value)
    }
    return value
}

private val isMetricUser get() = UserEvvolor.getInstance().unitsForUser == Units.METRIC.ordinal

fun Float.getCmOrInchWithOneQuoteLabel(
    spaceBeforeLabel: Boolean = true,
    labelOrNull: String? = null,
    round: Int? = null
): String {
    val cmOrInch = convertCmOrInchToSelectedUnit(this, round)
    val label = labelOrNull ?: getCmOrInchLabel()
    val space = iflet(spaceBeforeLabel, " ") ?: ""
    if (isMetricUser) {
        return "$cmOrInch$space$label"
    }
    // Non-metric output ignores both label and space, for example 12.5″.
    return "$cmOrInch″"
}

fun Float.getCmOrInchWithTwoQuoteLabel(spaceBeforeLabel: Boolean = true, labelOrNull: String? = null): String {
    val cmOrInch = convertCmOrInchToSelectedUnit(this)
    val label = labelOrNull ?: getCmOrInchLabel()
    val space = iflet(spaceBeforeLabel, " ") ?: ""
    if (isMetricUser) {
        return "$cmOrInch$space$label"
    }
    // For example, 70.6 inches rounds to 71 and gives 5′ 11″; right-to-left dictionaries put the
    // inches first.
    val (ft, inc) = getInchToFoot(cmOrInch)
    return if (Dictionary.isRtl()) "$inc″ $ft′"
    else "$ft′ $inc″"
}

fun getInchToFoot(inch: Float): Pair<String, String> {
    // Round the total first so the inch part never reaches 12
    val totalInches = inch.roundToInt()
    return "${totalInches / 12}" to "${totalInches % 12}"
}

fun getCmOrInchLabel(): String =
    if (isMetricUser) Dictionary.get("Centimeter_short")
    else Dictionary.get("Inch_short")
