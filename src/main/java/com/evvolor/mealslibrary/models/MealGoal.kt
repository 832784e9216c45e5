/*
 * Holds one meal goal for the user as a row of user_meal_goal, a Gson-mapped object and a
 * Parcelable. Room generates the id, and the parcel carries every constructor field in declaration
 * order, which createFromParcel reads back in that same order.
 */
package com.evvolor.mealslibrary.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The snoozeDate column is named snooze_date while its JSON key is snooze_target_date, so the same
 * value goes by two names.
 */
@Entity(tableName = "user_meal_goal")
@Keep
data class MealGoal (
        @ColumnInfo @PrimaryKey(autoGenerate = true) @SerializedName("_id") val id: Int,
        @ColumnInfo(name = "meal_goal_id") @SerializedName("meal_goal_id") val mealGoalId: Int = 0,
        @ColumnInfo(name = "meal_key") @SerializedName("meal_key") val mealKey: String? = null,
        @ColumnInfo(name = "icon") @SerializedName("icon") val icon: String? = null,
        @ColumnInfo(name = "achieved") @SerializedName("achieved") val achieved: Boolean = false,
        @ColumnInfo(name = "current_goal") @SerializedName("current_goal") val currentGoal: Int = 0,
        @ColumnInfo(name = "final_goal") @SerializedName("final_goal") val finalGoal: Int = 0,
        @ColumnInfo(name = "snooze_date") @SerializedName("snooze_target_date") val snoozeDate: String? = null,
        @ColumnInfo(name = "destination_goal_date") @SerializedName("destination_goal_date") val destinationGoalDate: String? = null,
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(mealGoalId)
        parcel.writeString(mealKey)
        parcel.writeString(icon)
        // achieved is stored as the int 1 or 0, and createFromParcel treats any nonzero value as
        // true.
        parcel.writeInt(if (achieved) 1 else 0)
        parcel.writeInt(currentGoal)
        parcel.writeInt(finalGoal)
        parcel.writeString(snoozeDate)
        parcel.writeString(destinationGoalDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MealGoal> {
        override fun createFromParcel(parcel: Parcel): MealGoal {
            // Arguments are positional, so their order must mirror writeToParcel. Swapping the
            // last two string reads, for example, would swap snoozeDate and destinationGoalDate.
            return MealGoal(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<MealGoal?> {
            return arrayOfNulls(size)
        }
    }
}
