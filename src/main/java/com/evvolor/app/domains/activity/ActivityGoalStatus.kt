/*
 * Result of checking the daily and weekly activity goals, including both or neither met.
 */
package com.evvolor.app.domains.activity

enum class ActivityGoalStatus {
    DAILY_COMPLETED,
    WEEKLY_COMPLETED,
    BOTH_COMPLETED,
    NOT_COMPLETED
}
