/*
 * Converts per-day meal schedules between Room rows, Parcels and server JSON. parse builds
 * schedules from a JSON array through parseSchedule, mapping each day with isoDaysMapInversion,
 * while toJson serializes with Gson and then maps day values back through isoDaysMap.
 */
package com.evvolor.mealslibrary.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evvolor.core.utils.isoDaysMap
import com.evvolor.core.utils.isoDaysMapInversion
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The composite key allows one row for each pair of meal type and day.
 */
@Entity(tableName = "meal_schedule", primaryKeys = ["type","day"])
data class MealSchedule(
    @ColumnInfo(name = "type") @SerializedName("type") val mealType: Int,
    @ColumnInfo(name = "day") @SerializedName("day") val day: Int,
    @ColumnInfo(name = "time") @SerializedName("time") val time: String,
    @ColumnInfo(name = "updated_at_local") @SerializedName("updated_at_local") var updatedAtLocal: String = "",
    @ColumnInfo(name = "active") @SerializedName("active") var active: Boolean = true
) : Parcelable {

    /**
     * createFromParcel reads these back in this exact order, and active travels as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(mealType)
        out.writeInt(day)
        out.writeString(time)
        out.writeString(updatedAtLocal)
        out.writeInt(if (active) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @Throws(JSONException::class)
        fun parse(jsonArray: JSONArray): List<MealSchedule> {
            val list = arrayListOf<MealSchedule>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                list.add(parseSchedule(jsonObject))
            }
            return list
        }

        @Throws(JSONException::class)
        fun toJson(schedules: List<MealSchedule>): JSONArray {
            // Gson takes keys from SerializedName, so each object starts with type, day, time,
            // updated_at_local and active.
            val jsonArray = JSONArray(Gson().toJson(schedules))
            val arrayLength = jsonArray.length()
            for (i in 0 until arrayLength) {
                val jsonObject = jsonArray.getJSONObject(i)
                val weekDaysArray = jsonObject.optJSONArray("week_days")
                if (weekDaysArray != null) {
                    val newWeekDaysArray = JSONArray()
                    jsonObject.remove("week_days")
                    val weekDaysSize = weekDaysArray.length()
                    for (j in 0 until weekDaysSize) {
                        val weekDay = weekDaysArray.optInt(j)
                        newWeekDaysArray.put(isoDaysMap.getValue(weekDay))
                    }
                    jsonObject.put("week_days", newWeekDaysArray)
                }
                // getValue throws NoSuchElementException for a day absent from isoDaysMap, which
                // aborts the whole conversion.
                if (jsonObject.has("day")) jsonObject.put("day", isoDaysMap.getValue(jsonObject.getInt("day")))
                // optInt returns 0 for a missing key too, so frequency is dropped when it is
                // absent or zero.
                if (jsonObject.optInt("frequency") == 0) jsonObject.remove("frequency")
            }
            return jsonArray
        }

        private fun parseSchedule(obj: JSONObject) : MealSchedule {
            val mealType = obj.optInt("meal_type")
            val time = obj.optString("time")
            val updatedAtLocal = obj.optString("updated_at_local")
            // A missing day reads as 0 and is still looked up, so getValue throws unless the
            // inverse map holds that key; active keeps its default of true.
            val day = isoDaysMapInversion.getValue(obj.optInt("day"))
            return MealSchedule(mealType, day,time, updatedAtLocal)
        }

        @JvmField val CREATOR: Parcelable.Creator<MealSchedule> = object : Parcelable.Creator<MealSchedule> {
            // The non-null assertions hold because writeToParcel is only given non-null strings
            // for time and updatedAtLocal.
            override fun createFromParcel(parcel: Parcel) = MealSchedule(
                    mealType = parcel.readInt(),
                    day = parcel.readInt(),
                    time = parcel.readString()!!,
                    updatedAtLocal = parcel.readString()!!,
                    active = parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<MealSchedule>(size)
        }

        fun optString(json: JSONObject, name: String?): String? {
            // isNull is also true for an absent key, so a missing key and a JSON null both give
            // null, while {"a":"x"} gives "x" for name a.
            return if (!json.isNull(name)) json.optString(name, null) else null
        }
    }
}
