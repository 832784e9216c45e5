package com.evvolor.mealslibrary.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * This class represents the servings JSONObject.
 * It has been used the @SerializedName annotation provided by Gson library to map
 * the fields of the JSONObject.
 * The object implements Parcelable interface.
 */
data class Servings( @SerializedName("serving") val serving : List<Serving> = ArrayList()) : Parcelable {

    override fun describeContents(): Int {

        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count is written first so createFromParcel knows how many Serving records follow.
        // Both methods must keep this order.
        out.writeInt(serving.size)
        for (serving1 in serving)
            serving1.writeToParcel(out,flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Servings> = object : Parcelable.Creator<Servings>{

            override fun createFromParcel(parcel: Parcel): Servings {
                val size = parcel.readInt()
                val serving = ArrayList<Serving>(size)
                for (i  in 0 until size){
                    serving.add(Serving.CREATOR.createFromParcel(parcel))
                }
                return Servings(serving)
            }

            override fun newArray(size: Int): Array<Servings?> {
                return arrayOfNulls(size)
            }
        }

    }
}
