/*
 * Holds the weekly goal figures, goal status and program for activity goals; every field has a
 * default, so ActivityGoalParams() builds a blank value.
 */
package com.evvolor.app.domains.activity.model

import com.evvolor.app.domains.activity.ActivityGoalStatus

data class ActivityGoalParams(
    val lastWeekGoal: Int = 0,
    val weeklyGoal: Int = 0,
    val weeklyProgress: Int = 0,
    val status: ActivityGoalStatus = ActivityGoalStatus.NOT_COMPLETED,
    val program: Int = 0,
    val hasEmptyGoal: Boolean = false
)
