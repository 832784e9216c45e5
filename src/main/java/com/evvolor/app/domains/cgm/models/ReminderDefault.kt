/*
 * Holds one default reminder setting as Gson reads it from JSON. The raw frequency string is
 * private and can only be read as an enum through getFrequency.
 */
package com.evvolor.app.domains.cgm.models

import com.google.gson.annotations.SerializedName

data class ReminderDefault(
    @SerializedName("id")
    val id: Int,
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("delay_mins")
    val delayMins: Int,
    @SerializedName("time")
    val time: String,
    @SerializedName("frequency")
    private val frequency: String,
    @SerializedName("days_before_sensor_end")
    val daysBefore: Int,
    @SerializedName("days_after_sensor_start")
    val daysAfter: Int,
) {
    /**
     * Runs the getByKey lookup on every call; the result is not cached.
     */
    fun getFrequency(): SensorReminderModel.SensorReplacementFrequency {
        return SensorReminderModel.SensorReplacementFrequency.getByKey(this.frequency)
    }
}
