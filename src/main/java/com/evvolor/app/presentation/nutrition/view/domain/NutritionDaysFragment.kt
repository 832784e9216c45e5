/*
 * Shows the nutrition day pages with navigation arrows, one NutritionDayFragment per day. Days are
 * clickable, analytics use the foodie segment tag, and today and past days get different
 * dictionary label keys.
 */
package com.evvolor.app.presentation.nutrition.view.domain

import androidx.compose.runtime.internal.StabilityInferred

import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.lib.DaysWithArrowFragment

import java.util.ArrayList

@StabilityInferred(parameters = 0)
class NutritionDaysFragment : DaysWithArrowFragment<NutritionDayFragment>() {
    override val segmentTag: ArrayList<String>
        get() = FoodieFeature.segmentTag
    override val clickable: Boolean
        get() = true
    override val todayKey: String
        get() = "Todays_meals_label"
    override val pastKey: String
        get() = "Past_meals"
}
