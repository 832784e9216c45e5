/*
 * Extensions on MealGoal that derive its progress ratio, pick its icon from the MealGoalExt tables
 * and decide whether it counts as enabled.
 */
@file:JvmName("MealGoalExtKt")

package com.evvolor.app.presentation.nutrition.util

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.mealslibrary.models.MealGoal

/**
 * Returns current over final goal, so 3 of 4 gives 0.75 and 5 of 4 gives 1.25. A final goal of 0
 * returns 0 instead of dividing by zero.
 */
fun MealGoal.getProgress(): Float {
    return if (finalGoal == 0) {
        0f
    } else {
        (currentGoal.toFloat() / finalGoal.toFloat())
    }
}

val MealGoal.enabledIcon: Int get() {
    // A null icon and an unknown key both give the fruits-and-vegetables selector drawable.
    return icon?.let { MealGoalExt.iconsEnabled.getOrDefault(it, R.drawable.ic_fruits_vegetables_selector) }
        ?: R.drawable.ic_fruits_vegetables_selector
}

fun MealGoal.getIcon(): Int {
    return icon?.let { MealGoalExt.icons.getOrDefault(it, R.drawable.ic_fruits_vegetables_selector) }
        ?: R.drawable.ic_fruits_vegetables_selector
}

fun MealGoal?.isEnabled(): Boolean {
    // A null goal, or an id of zero or below, counts as disabled.
    return (this?.mealGoalId ?: 0) > 0
}
