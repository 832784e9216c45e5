/*
 * Day-paging screen for meals, using MealsDayFragment pages and supplying the text keys for the
 * past and today labels.
 */
package com.evvolor.app.presentation.nutrition.view.domain

import com.evvolor.app.lib.DaysWithArrowFragment
import com.evvolor.app.presentation.nutrition.view.meal.MealsDayFragment

class MealsDaysFragment : DaysWithArrowFragment<MealsDayFragment>() {
    override val pastKey: String get() = "Past_meals"
    override val todayKey: String get() = "Todays_meals_label"
}
