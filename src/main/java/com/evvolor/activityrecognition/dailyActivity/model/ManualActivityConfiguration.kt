/*
 * Room row and JSON shape that give, for one activity type and effort pair, the minimum duration
 * to count and the steps credited per minute.
 */
package com.evvolor.activityrecognition.dailyActivity.model

import androidx.room.ColumnInfo
import androidx.room.Entity

import com.google.gson.annotations.SerializedName

/**
 * The composite key allows only one row per type and effort pair, so a second row with the same
 * pair clashes with the first.
 */
@Entity(tableName = "manual_activity_configuration", primaryKeys = ["activity_type_id", "activity_effort_id"])
data class ManualActivityConfiguration(
        @field:SerializedName("activity_type_id")
        @field:ColumnInfo(name = "activity_type_id")
        val activityTypeId: Int,
        @field:SerializedName("activity_effort_id")
        @field:ColumnInfo(name = "activity_effort_id")
        val activityEffortId: Int,
        @field:SerializedName("min_duration_to_consider")
        @field:ColumnInfo(name = "min_duration_to_consider")
        val minDurationToConsider: Int,
        @field:SerializedName("steps_per_minute")
        @field:ColumnInfo(name = "steps_per_minute")
        val stepsPerMinute: Int
)
