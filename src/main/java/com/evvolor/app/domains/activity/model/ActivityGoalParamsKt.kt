/*
 * Picks one of four values from program and status: program 1 checks weekly completion, and any
 * other program checks daily completion.
 */
package com.evvolor.app.domains.activity.model

import com.evvolor.app.domains.activity.ActivityGoalStatus

@Suppress("UNCHECKED_CAST")
fun <T> ActivityGoalParams.getCTAType(
    valueWeekly: T,
    valueDaily: T,
    valueAdvancedWeekly: T? = null,
    valueAdvancedDaily: T? = null
): T {
    // For example, program 1 with BOTH_COMPLETED returns valueAdvancedWeekly, while program 0 with
    // WEEKLY_COMPLETED returns valueDaily.
    return if (program == 1) {
        if (status == ActivityGoalStatus.WEEKLY_COMPLETED || status == ActivityGoalStatus.BOTH_COMPLETED)
            valueAdvancedWeekly as T
        else valueWeekly
    } else {
        if (status == ActivityGoalStatus.DAILY_COMPLETED || status == ActivityGoalStatus.BOTH_COMPLETED)
            valueAdvancedDaily as T
        else valueDaily
    }
}
