/*
 * Holds a user's sleep and wake-up times plus an A1c value and unit, mapped to JSON by Gson, and
 * subclasses ErrorResponse. save serializes the whole object to JSON and stores it under the
 * "health_profile" key.
 */
package com.evvolor.medication

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evvolor.core.Core
import com.evvolor.core.api.ErrorResponse

class HealthProfile: ErrorResponse() {
    @SerializedName(value = "sleep_time")
    private var sleepTime: String? = null

    @SerializedName(value = "wake_up_time")
    private var wakeUpTime: String? =  null

    @SerializedName(value = "a1c_value")
    private var a1cValueField: Float? = -1.0f
    /**
     * Gson can set the field to null when the JSON has a1c_value: null. The getter then falls back
     * to -1.0, and to 1 for the unit below.
     */
    val a1cValue: Float
        get() = a1cValueField ?: -1.0f

    @SerializedName(value = "a1c_unit_id")
    private var a1cUnitField: Int? = 1
    val a1cUnit: Int
        get() = a1cUnitField ?: 1

    fun save() {
        val jsonListMedications = Gson().toJson(this)

        // If obscuredSharedPreferences is null, the safe calls skip the write without an error.
        // apply commits the change asynchronously.
        Core.instance.obscuredSharedPreferences?.edit()?.putString("health_profile", jsonListMedications)?.apply()
    }

    companion object {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HealthProfile

        if (wakeUpTime != other.wakeUpTime) return false
        if (sleepTime != other.sleepTime) return false
        // The comparison goes through the getters, so a null A1c field and a -1.0 field count as
        // equal.
        if (a1cValue != other.a1cValue) return false
        if (a1cUnit != other.a1cUnit) return false

        return true
    }

    override fun hashCode(): Int {
        // Only the times are hashed; objects that are equal always share them, so the hash stays
        // consistent with equals.
        var result = wakeUpTime?.hashCode() ?: 0
        result = 31 * result + (sleepTime?.hashCode() ?: 0)
        return result
    }
}
