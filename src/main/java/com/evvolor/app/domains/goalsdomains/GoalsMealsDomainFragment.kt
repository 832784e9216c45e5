/*
 * Reuses the meals domain fragment with the goal-screen meals layout.
 */
package com.evvolor.app.domains.goalsdomains

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.nutrition.view.meal.MealsDomainFragment

class GoalsMealsDomainFragment : MealsDomainFragment(R.layout.meals_goal_ex_fragment)
