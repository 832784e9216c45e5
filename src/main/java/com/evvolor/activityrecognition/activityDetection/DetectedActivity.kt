/*
 * Holds an activity type code, a confidence and a timestamp. The class can be serialized with Gson
 * under the names type, confidence and time, and it can be passed in a Parcel. writeToParcel
 * writes the three fields in that order and CREATOR reads them back in the same order, so both
 * must change together.
 */
package com.evvolor.activityrecognition.activityDetection

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DetectedActivity(
     @SerializedName("type") private val type: Int,
     @SerializedName("confidence") private val confidence: Int,
     @SerializedName("time") private val time: Long): Parcelable {


    /**
     * No file descriptors are written, so there are no special content flags.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(confidence)
        dest.writeLong(time)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<DetectedActivity> {
            override fun createFromParcel(source: Parcel): DetectedActivity {
                return DetectedActivity(
                    source.readInt(),
                    source.readInt(),
                    source.readLong()
                )
            }

            override fun newArray(size: Int): Array<DetectedActivity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
