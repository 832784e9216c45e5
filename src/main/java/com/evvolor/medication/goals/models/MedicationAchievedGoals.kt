/*
 * Holds one record of whether a medication goal of a given type was achieved on a given date. The
 * same class serves as a Room row keyed by goal_type and date, a Gson model, and a Parcelable.
 * Rows are built in three ways: from a JSON array through parse, from a Room query, or from a
 * Parcel through CREATOR. The Parcel constructor and writeToParcel must stay in step field by
 * field.
 */
package com.evvolor.medication.goals.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import com.evvolor.core.utils.Utils
import org.json.JSONArray
import org.json.JSONException

@Entity(tableName = "medication_achieved_goals", primaryKeys = ["goal_type", "date"])
data class MedicationAchievedGoals(
    @ColumnInfo(name = "date")
    @SerializedName("date")
    val date: String,

    @ColumnInfo(name = "achieved")
    @SerializedName("achieved")
    val achieved: Boolean,

    @ColumnInfo(name = "goal_type")
    @SerializedName("goal_type")
    val goalType: Int,

    @ColumnInfo(name = "date_achieved")
    @SerializedName("date_achieved")
    val dateAchieved: String?
) : Parcelable {
    /**
     * Reads back in the order writeToParcel writes: date, achieved as 0 or 1, goalType, then the
     * nullable dateAchieved. Reordering one side without the other shifts every later field, and
     * the !! throws if the date slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeInt(if (achieved) 1 else 0)
        parcel.writeInt(goalType)
        parcel.writeString(dateAchieved)
    }

    override fun describeContents(): Int {
        return 0
    }

    // dateAchieved is deliberately not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MedicationAchievedGoals

        if (date != other.date) return false
        if (achieved != other.achieved) return false
        if (goalType != other.goalType) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects get equal hashes. Any
     * field added to equals must be added here too.
     */
    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + achieved.hashCode()
        result = 31 * result + goalType
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MedicationAchievedGoals> = object : Parcelable.Creator<MedicationAchievedGoals> {
            override fun createFromParcel(parcel: Parcel): MedicationAchievedGoals {
                return MedicationAchievedGoals(parcel)
            }

            override fun newArray(size: Int): Array<MedicationAchievedGoals?> {
                return arrayOfNulls(size)
            }
        }

        fun parse(jsonArray: JSONArray): List<MedicationAchievedGoals> {
            val achievedGoalsList = arrayListOf<MedicationAchievedGoals>()

            try {
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // getJSONObject throws JSONException when an element is not an object, and the
                    // catch sits outside the loop. So for [goodObj, "x", goodObj] the result holds
                    // only the first goal. Missing keys fall back to org.json defaults: false for
                    // achieved and 0 for goal_type.
                    val objectArray = jsonArray.getJSONObject(i)

                    achievedGoalsList.add(
                        MedicationAchievedGoals(
                            date = objectArray.optString("date"),
                            achieved = objectArray.optBoolean("achieved"),
                            goalType = objectArray.optInt("goal_type"),
                            dateAchieved = Utils.optString(objectArray, "date_achieved"),
                        )
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return achievedGoalsList
        }
    }
}
