/*
 * Chooses which weight goal popup to show from the weekly-goal flag and the message type.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.app.domains.weight.model.WeightViewModel.WeightMessageType
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightMessageType.Type3
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightPopupGoal

internal object GoalPopupSelector : (Boolean?, WeightMessageType?) -> WeightPopupGoal {
    override fun invoke(
        showNotifyWeeklyGoal: Boolean?,
        messageType: WeightMessageType?
    ): WeightPopupGoal {
        // Type3 wins over the weekly flag, and a null or false flag with any other type gives
        // None; for example, (true, Type3) yields WeightTargetGoal.
        return when {
            messageType == Type3 -> WeightPopupGoal.WeightTargetGoal
            showNotifyWeeklyGoal == true -> WeightPopupGoal.WeightWeekGoal
            else -> WeightPopupGoal.None
        }
    }

}
