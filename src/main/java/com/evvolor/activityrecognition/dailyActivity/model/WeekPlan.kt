/*
 * Holds one week of an activity plan that Room stores in the week_plan table keyed by the start
 * string, that Gson maps by the same field names, and that is passed between Android components by
 * hand-written Parcelable code. Construction applies the first-week goal override, and the parcel
 * write and read sequences mirror each other field by field.
 */
package com.evvolor.activityrecognition.dailyActivity.model

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "week_plan")
data class WeekPlan(
    @PrimaryKey
    @ColumnInfo(name = "start") @SerializedName("start") var start: String = "",
    @ColumnInfo(name = "end") @SerializedName("end") var end: String? = null,
    @ColumnInfo(name = "goal") @SerializedName("goal") var goal: Int = 0,
    @ColumnInfo(name = "first_week_goal") @SerializedName("first_week_goal") val first_week_goal: Int = -1,
    @ColumnInfo(name = "week") @SerializedName("week") val week: Int = 0,
    @ColumnInfo(name = "activity_type") @SerializedName("activity_type") var activity_type: Int = 0,
    @ColumnInfo(name = "dailyContinuityLengthGoal") @SerializedName("dailyContinuityLengthGoal") val dailyContinuityLengthGoal: Int = 0,
    @ColumnInfo(name = "dailyContinuityFrequencyGoal") @SerializedName("dailyContinuityFrequencyGoal") val dailyContinuityFrequencyGoal: Int = 0,
    @ColumnInfo(name = "program") @SerializedName("program") val program: Int = 1,
    @ColumnInfo(name = "targetDailyGoalMet") @SerializedName("targetDailyGoalMet") val targetDailyGoalMet: Int = 0
) : Parcelable {
    /**
     * Runs on every construction, including the one from a parcel: with first_week_goal 30 and
     * goal 50, goal becomes 30, while -1 leaves goal as given.
     */
    init {
        // A set first-week goal replaces the weekly goal
        if (first_week_goal != -1) {
            this.goal = first_week_goal
        }
    }

    /**
     * Values are written in constructor parameter order, because createFromParcel reads them back
     * positionally; any reordering or added field must change both lists together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(start)
        // The end value is nullable and is written as a possibly null string.
        parcel.writeString(end)
        parcel.writeInt(goal)
        parcel.writeInt(first_week_goal)
        parcel.writeInt(week)
        parcel.writeInt(activity_type)
        parcel.writeInt(dailyContinuityLengthGoal)
        parcel.writeInt(dailyContinuityFrequencyGoal)
        parcel.writeInt(program)
        parcel.writeInt(targetDailyGoalMet)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeekPlan> = object : Parcelable.Creator<WeekPlan> {
            // Start is read with a non-null assertion, so a parcel whose first string is null
            // throws here.
            override fun createFromParcel(parcel: Parcel) = WeekPlan(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
            // Slots start as null until the framework fills them.
            override fun newArray(size: Int): Array<WeekPlan?> = arrayOfNulls(size)
        }
    }
}
