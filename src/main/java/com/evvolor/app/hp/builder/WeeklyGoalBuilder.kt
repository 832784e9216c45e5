/*
 * Builds display data for one weekly goal from the goals data, or returns null when that data says
 * the goal is not shown. Type and data are lateinit fields of one shared object, so both setters
 * must run before build(), and build() uses whatever any caller set last.
 */
package com.evvolor.app.hp.builder

import com.evvolor.app.hp.model.WeeklyGoalData
import com.evvolor.app.hp.model.WeeklyGoals

object WeeklyGoalBuilder {
    private lateinit var type: WeeklyGoalData.Type
    private lateinit var data: WeeklyGoals

    fun setType(type: WeeklyGoalData.Type): WeeklyGoalBuilder {
        this.type = type
        return this
    }

    fun setData(data: WeeklyGoals): WeeklyGoalBuilder {
        this.data = data
        return this
    }

    fun build(): WeeklyGoalData? {
        return if (data.showGoal(type)) {
            val progress = data.getProgress(type)
            val textKey = data.getTextKey(type)
            WeeklyGoalData(
                progress.first,
                progress.second,
                type,
                textKey
            )
        } else {
            null
        }
    }
}
