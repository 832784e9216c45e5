/*
 * Decides whether a segment has enough steps to count, with each constant turning the user's
 * weekly goal into a minimum step count. DailyActivityFilterBySteps picks a constant from stored
 * settings and delegates to it. The three fixed filters use hard-coded goal bands, while
 * DynamicFilter reads its bands from stored JSON. Every constant except NoFilter dereferences the
 * entity with !!, so a null segment throws.
 */
package com.evvolor.activityrecognition.dailyActivity.activityfilter

import com.evvolor.activityrecognition.dailyActivity.DailyActivityUtils
import com.evvolor.activityrecognition.entities.DayActivityEntity.SessionEntity.SegmentEntity
import com.evvolor.logger.Logger

enum class ActivityFilter : ActivityFilterBySteps {
    ClinicalFilter {
        override fun hasEnoughSteps(entity: SegmentEntity?): Boolean {
            val steps = entity!!.steps
            val weeklyGoal = DailyActivityUtils.getWeeklyGoal()
            // Bands are tested in ascending order and the first match decides, e.g. a weekly goal
            // of 100 falls in the below-120 band, so 100 steps pass and 99 fail.
            if (weeklyGoal < 60) {
                if (steps >= 50) return true
            } else if (weeklyGoal < 90) {
                if (steps >= 75) return true
            } else if (weeklyGoal < 120) {
                if (steps >= 100) return true
            } else if (weeklyGoal < 150) {
                if (steps >= 125) return true
            } else if (DailyActivityUtils.getContinuityGoalInMillis() == 0L) {
                if (steps >= 150) return true
            } else if (steps >= 150) {
                return true
            }
            return false
        }
    },
    WellnessFilter {
        override fun hasEnoughSteps(entity: SegmentEntity?): Boolean {
            val steps = entity!!.steps
            val weeklyGoal = DailyActivityUtils.getWeeklyGoal()
            if (weeklyGoal < 60) {
                if (steps >= 10) return true
            } else if (weeklyGoal < 100) {
                if (steps >= 20) return true
            } else if (weeklyGoal < 150) {
                if (steps >= 30) return true
            } else if (steps >= 50) {
                return true
            }
            return false
        }
    },
    WeightLossFilter {
        override fun hasEnoughSteps(entity: SegmentEntity?): Boolean {
            val steps = entity!!.steps
            val weeklyGoal = DailyActivityUtils.getWeeklyGoal()
            if (weeklyGoal < 60) {
                if (steps >= 50) return true
            } else if (weeklyGoal < 100) {
                if (steps >= 75) return true
            } else if (weeklyGoal < 150) {
                if (steps >= 100) return true
            } else if (weeklyGoal < 225) {
                if (steps >= 125) return true
            } else if (steps >= 150) {
                return true
            }
            return false
        }
    },
    DynamicFilter {
        override fun hasEnoughSteps(entity: SegmentEntity?): Boolean {
            val steps = entity!!.steps
            val weeklyGoal = DailyActivityUtils.getWeeklyGoal()
            // Parsed from shared preferences on every call.
            val activityFilterData = DailyActivityFilterBySteps.activityFilterData
            // first goal above the weekly goal, otherwise the default entry with goal 0
            var stepGoal =
                activityFilterData.firstOrNull { weeklyGoal < it.goal } ?: activityFilterData.firstOrNull { it.goal == 0 }
            // Empty or missing filter data, or data with no matching and no zero-goal entry,
            // rejects every segment.
            if (stepGoal == null) return false
            Logger.d("DynamicActivityFilter", "goal = ${stepGoal.steps} " + "steps = $steps")
            // Entries are searched in list order, not by size. With entries goal 60/20 steps and
            // goal 0/40 steps and a weekly goal of 80, no goal exceeds 80, so the goal-0 entry
            // applies and 40 steps are needed.
            return steps >= stepGoal.steps
        }
    },

    NoFilter {
        override fun hasEnoughSteps(entity: SegmentEntity?): Boolean {
            // Accepts every segment, including null, without reading it.
            return true
        }
    };

    abstract override fun hasEnoughSteps(entity: SegmentEntity?): Boolean
}
