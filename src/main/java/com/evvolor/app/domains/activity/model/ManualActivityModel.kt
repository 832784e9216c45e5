/*
 * Holds one manually entered activity and passes it between Android components as a Parcelable.
 * fromManualActivity builds it from a server DayActivityEntity manual activity. writeToParcel and
 * CREATOR.createFromParcel read and write the same fields in the same fixed order, so the two must
 * always change together. Nullable Ints are written with a presence flag, while nullable Dates and
 * Strings rely on the Parcel's own null handling.
 */
package com.evvolor.app.domains.activity.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.domains.activity.AddedCustomActivities
import com.evvolor.core.utils.Utils

import java.util.Date

@Keep
@StabilityInferred(parameters = 0)
data class ManualActivityModel(
    val type: ManualActivityType,
    var activityEffortId: Int? = 0,
    var date: Date = Date(),
    var startTime: Date? = null,
    var duration: Int? = null,
    var activityName: String? = "",
    var reportedAt: String? = null,
    var oldDate: String? = null,
    var isCustom: Boolean = false
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        // A nullable Int is written as flag 1 then the value, or as flag 0 alone: 42 becomes 1, 42
        // and null becomes 0, which createFromParcel reads back as null.
        activityEffortId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        // The Dates are written as Serializable objects, and createFromParcel casts date back to a
        // non-null Date.
        parcel.writeSerializable(date)
        parcel.writeSerializable(startTime)
        duration?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(activityName)
        parcel.writeString(reportedAt)
        parcel.writeString(oldDate)
        // The Boolean is stored as 1 or 0 and read back as any non-zero value.
        parcel.writeInt(if(isCustom) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * activityTypeId is used as an ordinal index into ManualActivityType.values(), so an id
         * past the last constant throws. start is parsed twice, once for date and once with the
         * extra true argument for startTime. isCustom comes from whether the name is in
         * AddedCustomActivities, and oldDate keeps its null default.
         */
        fun fromManualActivity(manual: DayActivityEntity.ActivityEntity.ManualActivity): ManualActivityModel{
            val isCustom = AddedCustomActivities.contains(manual.name)
            return ManualActivityModel(
                ManualActivityType.values()[manual.activityTypeId],
                manual.activityEffortId,
                Utils.convertServerStringToDate(manual.start),
                Utils.convertServerStringToDate(manual.start, true), manual.duration,
                manual.name,
                manual.reportedAt,
                isCustom = isCustom
            )
        }
        @JvmField
        val CREATOR = object : Parcelable.Creator<ManualActivityModel> {
            // The reads mirror writeToParcel one for one; a null type string fails at the !!
            // assertion.
            override fun createFromParcel(parcel: Parcel): ManualActivityModel {
                return ManualActivityModel(
                    ManualActivityType.valueOf(parcel.readString()!!),
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    parcel.readSerializable() as Date,
                    parcel.readSerializable() as Date?,
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ManualActivityModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
