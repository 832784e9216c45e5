/*
 * Holds one scheduled reminder as Gson reads it from JSON, with snake_case keys mapped to fields;
 * daysFromTarget is nullable and is null when the key is missing.
 */
package com.evvolor.app.domains.cgm.models

import com.google.gson.annotations.SerializedName

data class CgmScheduleReminderResponse(
    @SerializedName("notification_type_id")
    val type: Int,
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("next_date_time")
    val dateTime: String,
    @SerializedName("frequency")
    val frequency: String,
    @SerializedName("days_from_target")
    val daysFromTarget: Int?
)
