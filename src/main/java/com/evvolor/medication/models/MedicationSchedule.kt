/*
 * Holds one medication's dosing schedule as a Room row, a Parcelable and a JSON shape, and
 * converts between the server's JSON and this model. parse walks a JSON array and builds each
 * schedule with parseSchedule, which reads most details from the nested medication_schedule_input
 * object and maps ISO week-day numbers to local ones. toJson goes the other way: it serializes
 * with Gson, then rewrites week days as ISO numbers and drops a zero frequency.
 */
package com.evvolor.medication.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evvolor.core.db.converters.RoomTypeConverters
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.isoDaysMap
import com.evvolor.core.utils.isoDaysMapInversion
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Rows are keyed by medication and update time together, so one medication can keep several
 * schedules, one per updated_at_local value; deleting the parent search item deletes its schedules
 * too.
 */
@Entity(
    tableName = "medication_schedule_v2",
    primaryKeys = ["medication_id", "updated_at_local"],
    foreignKeys = [ForeignKey(
        entity = MedicationSearchItem::class,
        parentColumns = ["medication_id"],
        childColumns = ["medication_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * The converters let Room store the list fields; medicationType is written to the medication_id
 * column, which is both part of the key and the foreign key.
 */
@TypeConverters(RoomTypeConverters::class)
@Parcelize
class MedicationSchedule(
    @SerializedName("medication_type")
    @ColumnInfo(name = "medication_id")
    var medicationType: Int = 0,
    @SerializedName("schedule_type")
    @ColumnInfo(name = "schedule_type")
    var scheduleType: Int = 0,
    @SerializedName("updated_at_local")
    @ColumnInfo(name = "updated_at_local")
    var updatedAtLocal: String = "",
    @SerializedName("week_days")
    @ColumnInfo(name = "week_days")
    var weekDays: List<Int>? = null,
    @SerializedName("tiers")
    @ColumnInfo(name = "tiers")
    var tiers: List<String>? = null,
    @SerializedName("times")
    @ColumnInfo(name = "times")
    var times: List<String>? = null,
    @SerializedName("frequency")
    @ColumnInfo(name = "frequency")
    var frequency: Int = 0,
    @SerializedName("interval_start_date")
    @ColumnInfo(name = "interval_start_date")
    var intervalStartDate: String? = null
) : Parcelable {

    companion object {
        /**
         * Gives a fixed clock time for each named tier, e.g. "noon" becomes "12:00"; it is used
         * only when the server sends tiers.
         */
        private val tiersToTimes = mapOf(
            "preMorning" to "06:00",
            "morning" to "09:00",
            "noon" to "12:00",
            "afternoon" to "15:00",
            "evening" to "18:00",
            "night" to "21:00"
        )

        /**
         * Elements are parsed in order; getJSONObject throws if an element is not an object, so
         * one bad entry aborts the whole list.
         */
        fun parse(jsonArray: JSONArray): List<MedicationSchedule> {
            val schedules: MutableList<MedicationSchedule> = mutableListOf()
            for (i in 0 until jsonArray.length()) {
                val jsonObj = jsonArray.getJSONObject(i)

                schedules.add(parseSchedule(jsonObj))
            }

            return schedules
        }

        private fun tiersListToTimesList(tiers: List<String>): List<String> {
            return tiers.map { tier -> tiersToTimes[tier].toString() }
        }

        /**
         * Missing fields fall back to the optInt and optString defaults, 0 for the ints; a missing
         * medication_schedule_input is treated as an empty object, which leaves weekDays, tiers
         * and times null.
         */
        private fun parseSchedule(scheduleJson: JSONObject): MedicationSchedule {
            val schedule = MedicationSchedule()
            schedule.medicationType = scheduleJson.optInt("medication_type")
            schedule.scheduleType = scheduleJson.optInt("schedule_type")
            schedule.updatedAtLocal = scheduleJson.optString("updated_at_local")

            val inputJson = scheduleJson.optJSONObject("medication_schedule_input") ?: JSONObject()
            val tiers = inputJson.optJSONArray("tiers")
            if (tiers != null) {
                val jsonTiers = mutableListOf<String>()
                for (i in 0 until tiers.length()) {
                    jsonTiers.add(tiers.optString(i))
                }

                schedule.tiers = jsonTiers
                // Times are first derived from the tiers, e.g. ["morning", "night"] gives
                // ["09:00", "21:00"].
                schedule.times = tiersListToTimesList(jsonTiers)
            }

            // The times array is read after the tiers, so when both are present it replaces the
            // derived times.
            val times = inputJson.optJSONArray("times")
            if (times != null) {
                val jsonTimes = mutableListOf<String>()
                for (i in 0 until times.length()) {
                    jsonTimes.add(times.optString(i))
                }

                schedule.times = jsonTimes
            }

            val weekDays = inputJson.optJSONArray("week_days")
            // getValue throws NoSuchElementException for any day number missing from
            // isoDaysMapInversion, which fails the whole parse.
            if (weekDays != null) {
                val jsonWeekDays = mutableListOf<Int>()
                for (i in 0 until weekDays.length()) {
                    // ISO day numbers from the server are mapped back to local day numbers
                    jsonWeekDays.add(isoDaysMapInversion.getValue(weekDays.optInt(i)))
                }

                schedule.weekDays = jsonWeekDays
            }

            // Frequency and interval start date come from the top-level object, not from the input
            // object.
            schedule.frequency = scheduleJson.optInt("frequency")
            schedule.intervalStartDate = Utils.optString(scheduleJson, "interval_start_date")

            return schedule
        }

        /**
         * Gson writes each field under its SerializedName key and by default leaves out null
         * fields, so null lists produce no key.
         */
        fun toJson(schedules: List<MedicationSchedule>): JSONArray {
            val schedulesJsonArray = JSONArray(Gson().toJson(schedules))

            for (i in 0 until schedulesJsonArray.length()) {
                val schedule = schedulesJsonArray.getJSONObject(i)

                val weeksDaysJsonArray = schedule.optJSONArray("week_days")
                if (weeksDaysJsonArray != null) {
                    val weeksDaysIso = JSONArray()
                    // The array is rebuilt rather than edited in place, so only the converted
                    // entries end up in the output.
                    schedule.remove("week_days")

                    for (j in 0 until weeksDaysJsonArray.length()) {
                        val day = weeksDaysJsonArray.optInt(j)
                        // Days of zero or below are dropped; every other day goes through
                        // isoDaysMap.getValue, which throws if that day has no entry.
                        if (day > 0) {
                            weeksDaysIso.put(isoDaysMap.getValue(day).toInt())
                        }
                    }

                    schedule.put("week_days", weeksDaysIso)
                }

                // A zero frequency is treated as unset and removed from the output.
                if (schedule.optInt("frequency") == 0) {
                    schedule.remove("frequency")
                }
            }

            return schedulesJsonArray
        }
    }

    /**
     * Equality covers all eight fields and compares lists by content, so two schedules parsed from
     * the same JSON are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MedicationSchedule) return false

        if (medicationType != other.medicationType) return false
        if (scheduleType != other.scheduleType) return false
        if (updatedAtLocal != other.updatedAtLocal) return false
        if (weekDays != other.weekDays) return false
        if (tiers != other.tiers) return false
        if (times != other.times) return false
        if (frequency != other.frequency) return false
        if (intervalStartDate != other.intervalStartDate) return false

        return true
    }

    /**
     * Uses the same fields as equals with the usual multiplier of 31, counting null lists and
     * strings as 0, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = medicationType
        result = 31 * result + scheduleType
        result = 31 * result + updatedAtLocal.hashCode()
        result = 31 * result + (weekDays?.hashCode() ?: 0)
        result = 31 * result + (tiers?.hashCode() ?: 0)
        result = 31 * result + (times?.hashCode() ?: 0)
        result = 31 * result + frequency
        result = 31 * result + (intervalStartDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MedicationSchedule(medicationType=$medicationType, scheduleType=$scheduleType, " +
                "updatedAtLocal=$updatedAtLocal, weekDays=$weekDays, tiers=$tiers, times=$times, " +
                "frequency=$frequency, intervalStartDate=$intervalStartDate)"
    }
}
