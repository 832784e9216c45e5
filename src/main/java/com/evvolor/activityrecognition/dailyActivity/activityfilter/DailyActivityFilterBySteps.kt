/*
 * Gives static entry points that read filter settings from shared preferences on every access and
 * apply them. hasEnoughSteps maps the stored filter type to an ActivityFilter constant and
 * delegates to it. isFalseRatio checks steps per millisecond against a minimum that depends on the
 * program. Nothing is cached, so a changed preference takes effect on the next call.
 */
package com.evvolor.activityrecognition.dailyActivity.activityfilter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvolor.activityrecognition.entities.DayActivityEntity.SessionEntity.SegmentEntity
import com.evvolor.core.Core

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class DailyActivityFilterBySteps {
    companion object {
        /**
         * When no value is stored, type 1 (ClinicalFilter) applies. Any value outside 0 to 3
         * selects DynamicFilter.
         */
        private val activityFilter: ActivityFilterBySteps get() = when (activityFilterType) {
            0 -> ActivityFilter.NoFilter
            1 -> ActivityFilter.ClinicalFilter
            2 -> ActivityFilter.WellnessFilter
            3 -> ActivityFilter.WeightLossFilter
            else -> ActivityFilter.DynamicFilter
        }

        @JvmStatic
        fun hasEnoughSteps(entity: SegmentEntity?): Boolean {
            return activityFilter.hasEnoughSteps(entity)
        }

        @JvmStatic
        fun isFalseRatio(duration: Long, steps: Float): Boolean {
            val activityProgram = activityProgram
            val activityRatio = if (activityProgram == 2) 20f else 40f
            val activityDurationGoal = TimeUnit.MINUTES.toMillis(1).toFloat()
            val ratio = activityRatio / activityDurationGoal
            // Duration is in milliseconds. Program 2 needs 20 steps per minute and every other
            // program needs 40, e.g. 30 steps over 60000 ms gives 0.0005, below 40/60000 ≈
            // 0.00067, so the ratio counts as false. A zero duration always counts as false.
            return duration == 0L || steps / duration < ratio
        }

        val activityFilterType: Int get() =  Core.instance.sharedPreferences.getInt("activity_filter_type", 1)
        val activityProgram: Int get() = Core.instance.sharedPreferences.getInt("activity_program_route", -1)
        val activityFilterData: List<ActivityFilterOpenFeature.StepGoal> get() {
            val goalList = Core.instance.sharedPreferences.getString("activity_filter_data", null)
            val goalListType = object : TypeToken<List<ActivityFilterOpenFeature.StepGoal?>?>() {}.type

            // When the key is missing, Gson receives null and returns null, so callers get an
            // empty list.
            return Gson().fromJson(goalList, goalListType) ?: ArrayList()
        }
    }
}
