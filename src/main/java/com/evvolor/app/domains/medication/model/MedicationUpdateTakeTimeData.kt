/*
 * Holds a popup show count and a start-date string, filled from JSON through Gson field names and
 * passed between Android components as a Parcelable.
 */
package com.evvolor.app.domains.medication.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MedicationUpdateTakeTimeData(@SerializedName("popup_show_count") val popupShowCount: Int,
                                        @SerializedName("start_date_to_check") val startDateToCheck: String): Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here, Int then String, must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(popupShowCount)
        dest.writeString(startDateToCheck)
    }

    companion object CREATOR : Parcelable.Creator<MedicationUpdateTakeTimeData> {
        override fun createFromParcel(parcel: Parcel): MedicationUpdateTakeTimeData {
            // The String is forced non-null, so a parcel holding a null at that spot throws.
            return MedicationUpdateTakeTimeData(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MedicationUpdateTakeTimeData?> {
            return arrayOfNulls(size)
        }
    }
}
