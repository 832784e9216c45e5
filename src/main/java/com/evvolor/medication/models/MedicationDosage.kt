/*
 * A Room entity for one dosage record of a medication, keyed by medication id plus local update
 * timestamp and deleted along with its parent MedicationSearchItem row. Amount and unit id are
 * stored as encryption wrapper fields and exposed through plain Float and Int properties. parse
 * builds records from a JSON array, getDosageAmount picks the amount for a time of day, and
 * writeToParcel and Creator must stay in the same field order to round-trip through a Parcel.
 */
package com.evvolor.medication.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.evvolor.core.db.converters.RoomTypeConverters
import com.evvolor.core.utils.encryption.EncryptionFloatField
import com.evvolor.core.utils.encryption.EncryptionIntField
import com.evvolor.core.utils.encryption.FieldEncryption
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@TypeConverters(RoomTypeConverters::class, FieldEncryption::class)
@Entity(
    tableName = "medication_dosage_v2",
    primaryKeys = [
        "medication_id",
        "updated_at_local",
    ],
    foreignKeys = [
        ForeignKey(
            entity = MedicationSearchItem::class,
            parentColumns = ["medication_id"],
            childColumns = ["medication_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
data class MedicationDosage(
    @SerializedName("medication_id")
    @ColumnInfo(name = "medication_id")
    var medicationId: Int = 0,

    @SerializedName("updated_at_local")
    @ColumnInfo(name = "updated_at_local")
    var updatedAtLocal: String = "",

    @SerializedName("dosage_amount")
    @ColumnInfo(name = "amount")
    var _amount: EncryptionFloatField = EncryptionFloatField(0f),

    @SerializedName("all_dosage_amounts")
    @ColumnInfo(name = "all_dosage_amounts")
    var allAmounts: ArrayList<Double>? = null,

    @SerializedName("dosage_unit_id")
    @ColumnInfo(name = "unit_id")
    var _unitId: EncryptionIntField = EncryptionIntField(0),

    @SerializedName("is_maintenance_dosage")
    @ColumnInfo(name = "is_maintenance_dosage")
    var isMaintenanceDosage: Int = -1, // -1 => null; 0 => false; 1 => true;

    // The selected medication's start date
    @SerializedName("medication_start_date")
    @ColumnInfo(name = "medication_start_date")
    var medicationStartDate: String = "",
) : Parcelable {
    /**
     * Reads decrypt through the wrapper; writes replace the whole wrapper, so the stored amount
     * column always follows this property.
     */
    var amount: Float
        get() = _amount.floatValue()
        set(value) {
            _amount = EncryptionFloatField(value)
        }

    /**
     * Same wrapper pattern as amount, applied to the unit id column.
     */
    var unitId: Int
        get() = _unitId.intValue()
        set(value) {
            _unitId = EncryptionIntField(value)
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MedicationDosage> = Creator()

        /**
         * One try wraps the whole loop, so a JSONException stops parsing and returns only the
         * records added before it. For example, if the third object lacks dosage_unit_id, getInt
         * throws, that half-filled record is dropped and the list holds two entries.
         */
        fun parse(jsonArray: JSONArray): List<MedicationDosage> {
            return ArrayList<MedicationDosage>().apply {
                try {
                    repeat(jsonArray.length()) { index ->
                        val jsonObject = jsonArray.getJSONObject(index)
                        val dosage = MedicationDosage()
                        dosage.medicationId = jsonObject.optInt("medication_id")
                        dosage.updatedAtLocal = jsonObject.optString("updated_at_local")
                        // getDouble and getInt throw when these keys are missing, while the opt
                        // calls fall back to 0 or an empty string.
                        dosage.amount = jsonObject.getDouble("dosage_amount").toFloat()
                        dosage.unitId = jsonObject.getInt("dosage_unit_id")
                        // parse medication_start_date
                        dosage.medicationStartDate = jsonObject.optString("medication_start_date")

                        // parse all_dosage_amounts
                        jsonObject.optJSONArray("all_dosage_amounts")?.let {
                            dosage.allAmounts = ArrayList<Double>().apply {
                                repeat(it.length()) { amountIndex -> add(it.getDouble(amountIndex)) }
                            }
                        }

                        // is_maintenance_dosage is a nullable boolean: null OR true/false
                        if (jsonObject.has("is_maintenance_dosage")) {
                            // A missing key keeps the default -1 and an explicit JSON null also
                            // gives -1. Otherwise optBoolean yields 1 for true or "true" and 0 for
                            // anything else.
                            dosage.isMaintenanceDosage = if (jsonObject.opt("is_maintenance_dosage") == JSONObject.NULL) {
                                -1
                            } else if (jsonObject.optBoolean("is_maintenance_dosage", false)) 1 else 0
                        }
                        add(dosage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // get the dosage amount corresponding to a time of the day
    fun getDosageAmount(frequency: Int?, timeIndex: Int): Float? {
        // Frequency id 6 uses one amount per part of the day
        if (allAmounts != null && frequency != null && frequency == 6) {
            // timeIndex must be a valid ordinal of MedicationTier, or the array lookup throws.
            val tierAmount = when (MedicationTier.values()[timeIndex]) {
                // With allAmounts [2.0, 1.0], preMorning and morning get 2.0f and evening and
                // night get 1.0f. Any other tier, or a list too short for the index, gives null
                // and falls through to amount.
                MedicationTier.preMorning, MedicationTier.morning -> allAmounts?.getOrNull(0)?.toFloat()
                MedicationTier.evening, MedicationTier.night -> allAmounts?.getOrNull(1)?.toFloat()
                else -> null
            }
            if (tierAmount != null) {
                return tierAmount
            }
        }
        // Fall back to the single amount otherwise
        return amount
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(medicationId)
            writeString(updatedAtLocal)
            writeParcelable(_amount, flags)
            // A 0/1 flag comes before the list, so null and empty stay distinct; a present list is
            // written as its size followed by each value.
            if (allAmounts == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                writeInt(allAmounts?.size ?: 0)
                allAmounts?.forEach { writeDouble(it) }
            }
            writeParcelable(_unitId, flags)
            writeInt(isMaintenanceDosage)
            writeString(medicationStartDate)
        }
    }

    class Creator : Parcelable.Creator<MedicationDosage> {
        /**
         * Arguments follow the constructor order, which matches the order writeToParcel writes in.
         * The !! on strings depends on writeToParcel always writing the non-null string fields.
         */
        override fun createFromParcel(parcel: Parcel) = MedicationDosage(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readParcelable<EncryptionFloatField>(MedicationDosage::class.java.classLoader)!!,
            if (parcel.readInt() == 0) null else {
                // This size is the count written just before the doubles and is used both as
                // capacity and as the read count.
                val size = parcel.readInt()
                ArrayList<Double>(size).apply {
                    repeat(size) { add(parcel.readDouble()) }
                }
            },
            parcel.readParcelable<EncryptionIntField>(MedicationDosage::class.java.classLoader)!!,
            parcel.readInt(),
            parcel.readString()!!,
        )

        /**
         * Gives Parcelable arrays of the requested length with every slot null.
         */
        override fun newArray(size: Int) = arrayOfNulls<MedicationDosage?>(size)
    }
}
