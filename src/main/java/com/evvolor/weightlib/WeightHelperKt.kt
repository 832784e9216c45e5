/*
 * Top-level helpers that read the current user's unit setting to pick a weight label, convert
 * weights given in kilograms, format them as text, and read the lower BMI threshold from shared
 * preferences. Several JvmName annotations give Java-facing names to members that would otherwise
 * compile to the same JVM signature.
 */
@file:JvmName("WeightHelperKt")

package com.evvolor.weightlib

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.StaticParams
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.roundString

val weightLabel: String
    get() = if (isMetricUser) Dictionary.get("Kg_label") else Dictionary.get("Lb_label")

/**
 * The user counts as metric only when unitsForUser is exactly 1, and every other value is treated
 * as pounds.
 */
val isMetricUser: Boolean
    /**
     * Renamed because this getter and the isMetricUser() function below would both compile to
     * isMetricUser().
     */
    @JvmName("isMetricUserValue") get() = UserEvvolor.getInstance().unitsForUser == 1

fun isMetricUser(): Boolean = isMetricUser

/**
 * For example, 70f stays 70f for a metric user and becomes 70 × KG_TO_LB otherwise.
 */
fun convertWeightToSelectedMetric(weight: Float): Float {
    return if (isMetricUser) {
        weight
    } else weight * StaticParams.KG_TO_LB
}

/**
 * Without this rename, the extension would compile to the same static signature as the function
 * above.
 */
@JvmName("convertWeight")
fun Float.convertWeightToSelectedMetric(): Float = convertWeightToSelectedMetric(this)

@JvmName("weightLabelOf")
fun getWeightLabel(): String = weightLabel

fun getWeightWithLabel(weight: Float, withSpace: Boolean = true, label: String? = null, precision: Int = 1, convertToMetric: Boolean = true): String {

    val newWeight = if (convertToMetric) convertWeightToSelectedMetric(weight) else weight
    val fullLabel = label ?: weightLabel
    // If iflet gives null, the ?: "" below adds nothing between the number and the label.
    val space = withSpace.iflet(" ")

    return newWeight.roundString(precision) + (space ?: "") + fullLabel
}

/**
 * The Int is added before conversion, so 70f with 2 formats 72 kg, converted if needed, using the
 * defaults.
 */
fun Float.getWeightWithLabel(changeInWeight: Int): String = getWeightWithLabel(this + changeInWeight)

fun getLowerBMI(): Float {
    val defaultBmi = Core.getInstance().context.resources.getInteger(R.integer.default_bmi)
    // A stored WEIGHT_LOWER_BMI overrides the default_bmi resource, and both come through Core's
    // singleton.
    return Core.getInstance().sharedPreferences.getFloat("WEIGHT_LOWER_BMI", defaultBmi.toFloat())
}

val lowerBMI: Float
    @JvmName("lowerBMIValue") get() = getLowerBMI()
