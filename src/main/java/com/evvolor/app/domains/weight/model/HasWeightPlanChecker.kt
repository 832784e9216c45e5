/*
 * Reports whether any goal in the list has a positive weightGoal; an empty list gives false.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.weightlib.model.WeightGoal

internal object HasWeightPlanChecker : (List<WeightGoal>) -> Boolean {

    override fun invoke(it: List<WeightGoal>): Boolean {
        return it.any { goal ->
            goal.weightGoal != null && goal.weightGoal!! > 0
        }
    }

}
