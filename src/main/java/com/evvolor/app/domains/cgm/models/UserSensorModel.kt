/*
 * Holds a user's sensor record as Gson parses it from snake_case JSON fields. From endDate it
 * derives the days the sensor has left, and from that count its reminder status.
 */
package com.evvolor.app.domains.cgm.models

import com.google.gson.annotations.SerializedName
import com.evvolor.app.util.AppUtils

import java.util.Date
import java.util.concurrent.TimeUnit

data class UserSensorModel(
    @SerializedName(value = "cgm_id")
    val id: Int? = null,
    @SerializedName(value = "cgm")
    val cgm: String? = null,
    @SerializedName(value = "key")
    val key: String? = null,
    @SerializedName(value = "start_date")
    val startDate: String? = null,
    @SerializedName(value = "end_date")
    var endDate: String? = null,
    @SerializedName(value = "lifetime_days")
    val lifetimeDays: Int?= null,
    @SerializedName(value = "end_reason")
    val endReason: String?= null
){

    /**
     * Like daysLeft, it is recomputed from the current clock on every read.
     */
    val sensorStatus: SensorReminderStatusType
        get() = SensorReminderStatusType.init(daysLeft)

    /**
     * Counts whole days until endDate and rounds a future partial day up. 36 hours ahead gives
     * 1+1=2 and 12 hours ahead gives 1, while 12 hours past truncates to 0. A null endDate gives
     * 0.
     */
    val daysLeft: Int
        get() {
        endDate?.let {
            val date = AppUtils.toDate(it)?.time ?: 0L
            val currentDate = Date().time
            val dateDiff: Long = date - currentDate
            var extraDays: Int = 0
            if (dateDiff > 0) {
                extraDays = 1
            }
            return TimeUnit.MILLISECONDS.toDays(dateDiff).toInt() + extraDays
        }
        return 0
    }
}
