/*
 * Holds up to four optional weekly goals (activity, meals, weight, medications) and turns them
 * into display data for each goal type. getGoalsList first clears goals it treats as inactive by
 * setting their fields to null. It then hands this same instance to WeeklyGoalBuilder once per
 * Type and drops any null results. Because clearing changes the fields for good, showGoal,
 * getProgress and getTextKey give different answers after getGoalsList has run. The companion
 * averages the resulting items into one percentage.
 */
package com.evvolor.app.hp.model

import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.medication.model.goals.MedicationGoalData
import com.evvolor.app.domains.weight.model.WeightProgressData
import com.evvolor.app.hp.builder.WeeklyGoalBuilder
import com.evvolor.app.hp.model.WeeklyGoalData.Type
import com.evvolor.app.presentation.nutrition.util.isEnabled
import com.evvolor.mealslibrary.models.MealGoal

data class WeeklyGoals(
    private var activityGoal: ActivityGoalParams?,
    private var mealsGoal: MealGoal?,
    private var weightGoal: WeightProgressData?,
    private var medicationsGoal: MedicationGoalData?
) {

    /**
     * Treats a zero weekly activity target, an inactive medication goal, a null or zero
     * weight-loss goal and a disabled meals goal as absent; the change is permanent for this
     * instance.
     */
    private fun updateItems() {
        activityGoal = activityGoal?.takeIf { it.weeklyGoal != 0 }
        medicationsGoal = medicationsGoal?.takeIf { it.isGoalActive() }
        weightGoal = weightGoal?.takeIf { it.weightLossGoal != null && it.weightLossGoal != 0f }
        mealsGoal = mealsGoal.takeIf { it.isEnabled() }
    }

    fun getGoalsList() = run {
        updateItems()
        // Types are visited in Type.values() order, so the list keeps the enum's declaration
        // order, minus the types whose builder yields null.
        Type.values().mapNotNull { type -> WeeklyGoalBuilder.setType(type).setData(this).build() }
    }


    fun getTextKey(type: Type) = when (type) {
        Type.Activity -> {
            if (activityGoal?.program == 3) "Weekly_goal_activity_days" else "Weekly_goal_activity"
        }
        Type.Weight -> {
            "Weekly_goal_weight"
        }
        Type.Meals -> {
            getMealGoalKey()
        }
        Type.Medications -> {
            "Weekly_goal_medication"
        }
    }

    /**
     * Any id outside 1 to 8, or a missing meals goal, falls through to the else branch.
     */
    private fun getMealGoalKey() = when (mealsGoal?.mealGoalId) {
        1 -> {
            "Weekly_goal_meals_veg"
        }
        2 -> {
            "Weekly_goal_meals_legumes"
        }
        3 -> {
            "Weekly_goal_meals_fruit_veg_legumes"
        }
        4 -> {
            "Weekly_goal_meals_fruit"
        }
        5 -> {
            "Weekly_goal_meals_fats"
        }
        6 -> {
            "Weekly_goal_meals_ingredients"
        }
        7 -> {
            "Weekly_goal_meals_lunch_veg"
        }
        8 -> {
            "Weekly_goal_meals_dinner_veg"
        }
        else -> {
            ""
        }
    }

    /**
     * Returns (done, total) as doubles, and a missing goal reports 0 of 100. Example: activity
     * with program 3 and weeklyProgress 2 gives (2.0, 5.0), whatever weeklyGoal holds.
     */
    fun getProgress(type: Type) = run {
        val (progress: Int, total: Int) = when (type) {
            Type.Activity -> {
                activityGoal?.let {
                    if (it.program == 3) {
                        Pair(it.weeklyProgress, 5)
                    } else {
                        Pair(it.weeklyProgress, it.weeklyGoal)
                    }
                } ?: Pair(0, 100)
            }
            Type.Weight -> {
                weightGoal?.let {
                    Pair(if (it.hasMeasurementThisWeek) 1 else 0, 1)
                } ?: Pair(0, 100)
            }
            Type.Meals -> {
                // A finalGoal of 0 is handled like a missing goal, so this branch never returns a
                // zero total.
                mealsGoal?.takeIf { it.finalGoal != 0 }?.let {
                    Pair(it.currentGoal, it.finalGoal)
                } ?: Pair(0, 100)
            }
            Type.Medications -> {
                medicationsGoal?.let {
                    Pair(it.reportedMeasurements, it.maxReports)
                } ?: Pair(0, 100)
            }
        }
        Pair(progress.toDouble(), total.toDouble())
    }

    fun showGoal(type: Type) = when (type) {
        Type.Activity -> activityGoal != null
        Type.Meals -> mealsGoal != null
        Type.Weight -> weightGoal != null
        Type.Medications -> medicationsGoal != null
    }

    companion object {

        /**
         * Each item carries equal weight; completed items count fully, others by progress over
         * maxProgress. Example: two items, one completed and one at 1 of 4, give (1 + 0.25) × 0.5
         * × 100 = 62.5. An empty list yields 0.0, and results above 99.9 are set to 100.
         */
        fun getTotalProgress(list: List<WeeklyGoalData>) = run {
            var progress = 0.0
            if (list.isNotEmpty()) {
                val weight = 1.0 / list.size
                list.forEach {
                    progress += (if (it.isCompleted) 1.0 else (it.progress / it.maxProgress.toFloat()).toDouble()) * weight
                }
                progress *= 100
                if (progress > 99.9) {
                    progress = 100.0
                }
            }
            progress
        }
    }
}
