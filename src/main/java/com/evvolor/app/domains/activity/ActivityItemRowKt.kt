/*
 * Extension functions that map a ManualActivityType to its localized label and its icon resource,
 * with JvmName fixing the generated Java class name. The label is looked up in the dictionary
 * under "Activity_log_" followed by the constant's string form, for example "Activity_log_walking"
 * for walking when the enum keeps its default name.
 */
@file:JvmName("ActivityItemRowKt")

package com.evvolor.app.domains.activity

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.core.dictionary.Dictionary

fun ManualActivityType.getLocalizedName(): String {
    return Dictionary.get("Activity_log_${this}")
}

/**
 * The when has no else branch, so every constant needs its own branch here. none maps to 0, which
 * is not a valid resource ID, meaning no icon.
 */
fun ManualActivityType.getDrawableByType(): Int {
    return when (this) {
        ManualActivityType.none -> 0
        ManualActivityType.walking -> R.drawable.ic_measurement_walking
        ManualActivityType.running -> R.drawable.ic_measurement_running
        ManualActivityType.stairs -> R.drawable.ic_measurement_stairs
        ManualActivityType.cycling -> R.drawable.ic_measurement_cycling
        ManualActivityType.gym -> R.drawable.ic_measurement_gym
        ManualActivityType.treadmill -> R.drawable.ic_measurement_treadmill
        ManualActivityType.pilates -> R.drawable.ic_measurement_pilates
        ManualActivityType.yoga -> R.drawable.ic_measurement_yoga
        ManualActivityType.spinning -> R.drawable.ic_measurement_spinning
        ManualActivityType.dancing -> R.drawable.ic_measurement_dancing
        ManualActivityType.swimming -> R.drawable.ic_measurement_swimming
        ManualActivityType.other -> R.drawable.ic_measurement_other_activity
    }
}
