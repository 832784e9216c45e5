/*
 * Formats weights stored in kilograms for display in the current user's unit system. It converts
 * and rounds, appends a unit label, and reads the label from the Dictionary by whether the stored
 * unit equals METRIC's ordinal.
 */
package com.evvolor.app.util.bottomSheet.weight

import com.evvolor.app.settings.units.Units
import com.evvolor.app.util.safeFormat
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.StaticParams

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun convertWeightToSelectedUnit(kilograms: Float): Float {
    // Locale.ROOT keeps the decimal separator a dot so the formatted text can be parsed back with
    // toFloat. The "0.#" pattern gives at most one decimal and drops a trailing zero, so 70.26
    // becomes "70.3" and 70.0 becomes "70".
    val df = DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT)).apply {
        maximumFractionDigits = 1
    }
    return df.safeFormat((if (!isMetricUser()) kilograms * StaticParams.KG_TO_LB else kilograms) ).toFloat()
}

/**
 * Any stored unit value other than METRIC's ordinal counts as non-metric, including unknown
 * values.
 */
private fun isMetricUser() : Boolean = UserEvvolor.getInstance().unitsForUser == Units.METRIC.ordinal

/**
 * When label is null, the unit label for the user's system is used. When iflet yields null, no
 * separator is added.
 */
fun getWeightWithLabel(weight: Float, withSpace: Boolean = true, label: String? = null) =
        "${convertWeightToSelectedUnit(weight)}${iflet(withSpace, " ") ?: ""}${label ?: getWeightLabel()}"

/**
 * The weight is printed as given, with no conversion or rounding, so its unit must already match
 * the label.
 */
fun getWeightWithLabelNoConvert(weight: Float, withSpace: Boolean = true, label: String? = null) =
        "${weight}${iflet(withSpace, " ") ?: ""}${label ?: getWeightLabel()}"

fun getWeightLabel(): String = if (isMetricUser()) Dictionary.get("Kg_label") else Dictionary.get("Lb_label")
