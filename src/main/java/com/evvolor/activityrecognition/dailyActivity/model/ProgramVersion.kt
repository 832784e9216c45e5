/*
 * Parcelable record of a program number, a previous program and a shown flag, persisted in shared
 * preferences under PROGRAM_VERSION. The companion reads the record back with Gson and writes it
 * through putParcelable. hasProgram reports whether a positive program number is stored.
 */
package com.evvolor.activityrecognition.dailyActivity.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.evvolor.core.Core
import com.evvolor.core.utils.putParcelable

data class ProgramVersion(
    @field:SerializedName("programNumber") val programNumber: Int = 0,
    @field:SerializedName("oldProgram") private val oldProgram: Int = 0,
    @field:SerializedName("alreadyShown") private val isAlreadyShown: Boolean = true
) : Parcelable {

    override fun describeContents() = 0
    /**
     * Fields are written in the order createFromParcel reads them, so both must change together.
     * The Boolean travels as an int, 1 for true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(programNumber)
        out.writeInt(oldProgram)
        out.writeInt(if (isAlreadyShown) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProgramVersion> = object : Parcelable.Creator<ProgramVersion> {
            override fun createFromParcel(pc: Parcel) = ProgramVersion(pc.readInt(),pc.readInt(), pc.readInt() != 0)
            override fun newArray(size: Int) = arrayOfNulls<ProgramVersion>(size)
        }

        val programVersion: ProgramVersion?
            get() {
                val json = Core.getInstance().getSharedPreferences().getString("PROGRAM_VERSION", null)
                var programVersion: ProgramVersion? = null
                // A missing key and malformed JSON both yield null instead of throwing.
                if (json != null) {
                    try {
                        programVersion = Gson().fromJson(json, ProgramVersion::class.java)
                    } catch (e: JsonSyntaxException) {
                        /* ignore */
                    }

                }
                return programVersion
            }

        fun setProgramVersion(programVersion: ProgramVersion) {
            val editor = Core.getInstance().getSharedPreferences().edit()
            editor.putParcelable("PROGRAM_VERSION", programVersion).commit()
        }

        fun hasProgram(): Boolean {
            val programVersion = programVersion
            // A null or unreadable stored value counts as program 0, so hasProgram is false. For
            // example, a stored programNumber of 3 gives true.
            val hasProgram = (programVersion?.programNumber ?: 0) > 0

            return hasProgram
        }
    }
}
