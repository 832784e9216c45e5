/*
 * Describes a user's weight goal both as a Room row in user_weight_goal and as a Gson-serialized
 * object, so one instance can be read from JSON and stored directly.
 */
package com.evvolor.weightlib.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The primary key is the updated_at string, so two goals with the same updated_at value share one
 * key; three JSON names differ from their columns, for example user_current_weight maps to
 * start_weight.
 */
@Keep
@Entity(tableName = "user_weight_goal")
data class WeightGoal(
    @ColumnInfo(name = "weight_goal") @SerializedName("weight_goal") val weightGoal: Float? = null,
    @ColumnInfo(name = "start_weight") @SerializedName("user_current_weight") val startWeight: Float,
    @ColumnInfo(name = "snooze_date") @SerializedName("snooze_target_date") val snoozeDate: String? = null,
    @ColumnInfo(name = "weekly_weight_goal") @SerializedName("weekly_weight_goal") val weeklyWeightGoal: Float,
    @ColumnInfo(name = "maintenance") @SerializedName("maintenance") val maintenance: Boolean,
    @ColumnInfo(name = "enabled") @SerializedName("enabled") val enabled: Boolean,
    @ColumnInfo(name = "goal_date") @SerializedName("destination_goal_date") val goalDate: String? = null,
    @ColumnInfo(name = "achieved") @SerializedName("achieved") val achieved: Boolean = false,
    @ColumnInfo(name = "created_at") @SerializedName("created_at") val createdAt: String,
    @PrimaryKey @ColumnInfo(name = "updated_at") @SerializedName("updated_at") val updatedAt: String
)
