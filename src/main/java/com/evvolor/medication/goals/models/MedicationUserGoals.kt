/*
 * Holds one user goal: a goal type, an integer threshold, a start date and an active flag. It is
 * stored in Room under the key goal_type plus start_date, mapped for Gson by SerializedName, and
 * passed between components as a Parcelable. parse builds instances from a JSON array, and CREATOR
 * rebuilds them from a Parcel using the same field order that writeToParcel uses. equals and
 * hashCode both cover all four fields.
 */
package com.evvolor.medication.goals.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONException

@Entity(tableName = "medication_user_goals", primaryKeys = ["goal_type", "start_date"])
data class MedicationUserGoals(
    @ColumnInfo(name = "goal_type")
    @SerializedName("goal_type")
    val goalType: Int,

    @ColumnInfo(name = "threshold")
    @SerializedName("threshold")
    val threshold: Int,

    @ColumnInfo(name = "start_date")
    @SerializedName("start_date")
    val startDate: String,

    @ColumnInfo(name = "active")
    @SerializedName("active")
    val active: Boolean
) : Parcelable {
    /**
     * The field order must match writeToParcel: goalType, threshold, startDate, then active as an
     * int that is nonzero for true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(goalType)
        parcel.writeInt(threshold)
        parcel.writeString(startDate)
        parcel.writeInt(if (active) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MedicationUserGoals) return false

        if (goalType != other.goalType) return false
        if (threshold != other.threshold) return false
        if (startDate != other.startDate) return false
        if (active != other.active) return false

        return true
    }

    /**
     * Folds each field into the hash with multiplier 31. For goalType 1, threshold 5, a startDate
     * hash h and active true, the result is ((1*31+5)*31+h)*31+1.
     */
    override fun hashCode(): Int {
        var result = goalType
        result = 31 * result + threshold
        result = 31 * result + startDate.hashCode()
        result = 31 * result + if (active) 1 else 0
        return result
    }

    enum class GoalType {
        NONE,
        DAILY,
        WEEKLY,
        STREAK;

        /**
         * The empty companion lets extension functions be declared on GoalType.Companion, so they
         * can be called as GoalType.name().
         */
        companion object
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MedicationUserGoals> = object : Parcelable.Creator<MedicationUserGoals> {
            override fun createFromParcel(parcel: Parcel): MedicationUserGoals {
                return MedicationUserGoals(parcel)
            }

            override fun newArray(size: Int): Array<MedicationUserGoals?> {
                return arrayOfNulls(size)
            }
        }

        fun parse(jsonArray: JSONArray): List<MedicationUserGoals> {
            val userGoalsList = arrayListOf<MedicationUserGoals>()

            try {
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // A non-object element throws out of the whole loop into the catch, so only
                    // goals parsed before it are returned. Missing goal_type, threshold or active
                    // fall back to 0, 0 and false.
                    val objectArray = jsonArray.getJSONObject(i)

                    userGoalsList.add(
                        MedicationUserGoals(
                            goalType = objectArray.optInt("goal_type"),
                            threshold = objectArray.optInt("threshold"),
                            startDate = objectArray.optString("start_date"),
                            active = objectArray.optBoolean("active")
                        )
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return userGoalsList
        }
    }
}
