package com.evvolor.medication.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.evvolor.core.db.converters.RoomTypeConverters

@Entity(
    tableName = "available_medications_v2",
    indices = [
        Index(unique = true, value = ["medication_id"])
    ]
)
/**
 * Room cannot store List and HashMap columns directly, so this annotation registers
 * RoomTypeConverters for availableUnits and availableDosage.
 */
@TypeConverters(RoomTypeConverters::class)
class Medication(
    @PrimaryKey(autoGenerate = true)
    @SerializedName("_id")
    @ColumnInfo(name = "_id")
    val id: Int,
    @SerializedName("id")
    @ColumnInfo(name = "medication_id")
    val medicationId: Int,
    @SerializedName("available_units")
    @ColumnInfo(name = "available_units")
    val availableUnits: List<Int>?,
    @SerializedName("medication_form_id")
    @ColumnInfo(name = "form_id")
    val formId: Int,
    @SerializedName("block_future_reporting")
    @ColumnInfo(name = "block_future_reporting")
    val blockFutureReporting: Boolean,
    @SerializedName("default_dosage")
    @ColumnInfo(name = "default_dosage")
    val defaultDosage: Int?,
    @SerializedName("show_dosage_update")
    @ColumnInfo(name = "show_dosage_update")
    val showDosageUpdate: Boolean?,
    @SerializedName("available_dosages")
    @ColumnInfo(name = "available_dosages")
    val availableDosage: HashMap<String, List<Float>>?,
    @SerializedName("default_schedule_type")
    @ColumnInfo(name = "default_schedule_type")
    val defaultScheduleType: Int?,
    @SerializedName("default_interval_value")
    @ColumnInfo(name = "default_interval_value")
    val defaultIntervalValue: Int?
) : Parcelable {
    /**
     * Each nullable field is read as a flag first: 0 means null, and any other value means the
     * payload follows. The constructor arguments are evaluated left to right, which keeps the
     * reads aligned with what writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) {
            null
        } else {
            val arrayList = arrayListOf<Int>()
            // The range is built once, so the count is read from the parcel a single time before
            // the loop. It is not re-read on each pass.
            for (i in 0 until parcel.readInt()) {
                arrayList.add(parcel.readInt())
            }
            arrayList
        },
        parcel.readInt(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt() != 0
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            // Each map entry arrives as its key, then a float count, then that many floats. The
            // inner range reads its own count once per key.
            val hashMap = hashMapOf<String, List<Float>>()
            for (i in 0 until parcel.readInt()) {
                val key = parcel.readString()!!
                val value = arrayListOf<Float>()

                for (j in 0 until parcel.readInt()) {
                    value.add(parcel.readFloat())
                }
                hashMap[key] = value
            }
            hashMap
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * As an example, availableUnits [5, 10] is written as 1, 2, 5, 10, and null is written as a
     * single 0. showDosageUpdate uses a flag plus a value, so null writes 0, false writes 1 0, and
     * true writes 1 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(medicationId)
        if (availableUnits == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(availableUnits.size)
            for (item in availableUnits) {
                parcel.writeInt(item)
            }
        }
        parcel.writeInt(formId)
        parcel.writeInt(if (blockFutureReporting) 1 else 0)
        if (defaultDosage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(defaultDosage)
        }
        if (showDosageUpdate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (showDosageUpdate) 1 else 0)
        }
        if (availableDosage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            val hashMap = availableDosage
            parcel.writeInt(hashMap.size)
            // Entries are written in HashMap iteration order. The reader puts them back into a
            // fresh HashMap, so that order has no effect on the result.
            for (item in hashMap.entries) {
                parcel.writeString(item.key)
                val value = item.value
                parcel.writeInt(value.size)
                for (v in value) {
                    parcel.writeFloat(v)
                }
            }
        }
        if (defaultScheduleType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(defaultScheduleType)
        }
        if (defaultIntervalValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(defaultIntervalValue)
        }
    }

    /**
     * Android looks up a static field named CREATOR on Parcelable classes. Naming the companion
     * CREATOR makes Kotlin emit that field.
     */
    companion object CREATOR : Parcelable.Creator<Medication> {
        override fun createFromParcel(parcel: Parcel): Medication {
            return Medication(parcel)
        }

        override fun newArray(size: Int): Array<Medication?> {
            return arrayOfNulls(size)
        }
    }
}
