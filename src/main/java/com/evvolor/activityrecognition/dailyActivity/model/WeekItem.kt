/*
 * Room row, keyed by its start string, and Gson shape for one program week, with goals, continuity
 * targets and weekly totals. from copies a WeekPlan into an existing item, and goal exposes the
 * effective goal. Several numeric fields default to -1, and for firstWeekGoal that value means
 * none is set. equals and hashCode cover every field declared here.
 */
package com.evvolor.activityrecognition.dailyActivity.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName
import com.evvolor.activityrecognition.ActivityItem

@Entity(tableName = "week_item")
class WeekItem(
    start: String = "",
    end: String? = null,
    firstWeekGoal: Int = -1,
    originalGoal: Int = 0,
    week: Int = -1,
    program: Int = 1,
    continuity_goal: Int = -1,
    continuity_frequency: Int = -1,
    week_active_minutes: Int = -1,
    week_days_met_goal: Int = -1,
    targetDailyGoalMet: Int = 0,
) : ActivityItem() {
    /**
     * start is the primary key, so two items with the same start string collide in the table.
     */
    @field:SerializedName("start")
    @field:ColumnInfo(name = "start")
    @field:PrimaryKey
    var start: String = start
    @field:SerializedName("end")
    @field:ColumnInfo(name = "end")
    var end: String? = end
    @field:SerializedName("firstWeekGoal")
    @field:ColumnInfo(name = "firstWeekGoal")
    var firstWeekGoal: Int = firstWeekGoal
        private set
    /**
     * Stored under goal in both JSON and the table. Read it through the goal property to get the
     * effective value.
     */
    @field:SerializedName("goal")
    @field:ColumnInfo(name = "goal")
    var originalGoal: Int = originalGoal
        private set
    @field:SerializedName("week")
    @field:ColumnInfo(name = "week")
    var week: Int = week
        private set
    @field:SerializedName("program")
    @field:ColumnInfo(name = "program")
    var program: Int = program
        set
    @field:SerializedName("continuity_goal")
    @field:ColumnInfo(name = "continuity_goal")
    var continuity_goal: Int = continuity_goal
        private set
    @field:SerializedName("continuity_frequency")
    @field:ColumnInfo(name = "continuity_frequency")
    var continuity_frequency: Int = continuity_frequency
        private set
    @field:SerializedName("week_active_minutes")
    @field:ColumnInfo(name = "week_active_minutes")
    var week_active_minutes: Int = week_active_minutes
        private set
    @field:SerializedName("week_days_met_goal")
    @field:ColumnInfo(name = "week_days_met_goal")
    var week_days_met_goal: Int = week_days_met_goal
        private set

    @field:SerializedName("targetDailyGoalMet")
    @field:ColumnInfo(name = "targetDailyGoalMet")
    var targetDailyGoalMet: Int = targetDailyGoalMet

    // The first week's goal takes precedence when set
    override var goal: Int
        get() = if (firstWeekGoal == -1) originalGoal else firstWeekGoal
        set(goal) {
            // Setting goal writes only originalGoal. While firstWeekGoal is not -1, the getter
            // keeps returning firstWeekGoal. For example, with firstWeekGoal 5000, setting 7000
            // still leaves goal at 5000.
            originalGoal = goal
        }

    /**
     * Overwrites this item's plan fields from weekPlan. The continuity fields change only for
     * positive plan values, so 0 or negative keeps the current ones. week_active_minutes and
     * week_days_met_goal are left as they are.
     */
    fun from(weekPlan: WeekPlan) {
        start = weekPlan.start
        end = weekPlan.end
        firstWeekGoal = weekPlan.first_week_goal
        originalGoal = weekPlan.goal
        week = weekPlan.week
        program = weekPlan.program
        targetDailyGoalMet = weekPlan.targetDailyGoalMet

        if (weekPlan.dailyContinuityFrequencyGoal > 0) {
            continuity_frequency = weekPlan.dailyContinuityFrequencyGoal
        }

        if (weekPlan.dailyContinuityLengthGoal > 0) {
            continuity_goal = weekPlan.dailyContinuityLengthGoal
        }
    }

    /**
     * Omits the continuity and weekly total fields, so two unequal items can print alike.
     */
    override fun toString(): String {
        return "WeekItem{start='$start', end='$end', firstWeekGoal=$firstWeekGoal, goal=$originalGoal, week=$week, program=$program, targetDailyGoalMet=$targetDailyGoalMet}"
    }

    /**
     * Compares only the fields declared here and ignores anything held by ActivityItem. It must
     * stay in step with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WeekItem) return false
        if (start != other.start) return false
        if (end != other.end) return false
        if (firstWeekGoal != other.firstWeekGoal) return false
        if (originalGoal != other.originalGoal) return false
        if (week != other.week) return false
        if (program != other.program) return false
        if (continuity_goal != other.continuity_goal) return false
        if (continuity_frequency != other.continuity_frequency) return false
        if (week_active_minutes != other.week_active_minutes) return false
        if (week_days_met_goal != other.week_days_met_goal) return false
        return targetDailyGoalMet == other.targetDailyGoalMet
    }

    /**
     * Folds the same fields that equals compares with a multiplier of 31, and a null end
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = start.hashCode()
        result = result * 31 + (end?.hashCode() ?: 0)
        result = result * 31 + firstWeekGoal
        result = result * 31 + originalGoal
        result = result * 31 + week
        result = result * 31 + program
        result = result * 31 + continuity_goal
        result = result * 31 + continuity_frequency
        result = result * 31 + week_active_minutes
        result = result * 31 + week_days_met_goal
        result = result * 31 + targetDailyGoalMet
        return result
    }
}
