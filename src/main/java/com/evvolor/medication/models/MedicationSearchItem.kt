/*
 * Describes a medication found by search, stored in Room, read from JSON by its Gson keys and
 * passed between Android components as a Parcelable.
 */
package com.evvolor.medication.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.evvolor.core.db.converters.RoomTypeConverters
import com.evvolor.core.utils.encryption.EncryptionIntField
import com.evvolor.core.utils.encryption.FieldEncryption
import kotlinx.parcelize.Parcelize

/**
 * The table is keyed by medication_id, which MedicationSchedule rows reference. FieldEncryption is
 * registered alongside the general converters so that the EncryptionIntField unit id can be stored
 * in the unit_id column; its JSON key is dosage_unit_id.
 */
@Entity(tableName = "search_medications_v2")
@TypeConverters(RoomTypeConverters::class, FieldEncryption::class)
@Parcelize
class MedicationSearchItem(
    @SerializedName("medication_id") @ColumnInfo(name = "medication_id") @PrimaryKey var medicationId: Int = 0,
    @SerializedName("ingredients") @ColumnInfo(name = "ingredients") val ingredients: String? = null,
    @SerializedName("brand_name") @ColumnInfo(name = "brand_name") val brandName: String? = null,
    @SerializedName("name") @ColumnInfo(name = "name") val name: String? = null,
    @SerializedName("dosage_unit_id") @ColumnInfo(name = "unit_id") var _unitId: EncryptionIntField = EncryptionIntField(
        0
    ),
    @SerializedName("type") @ColumnInfo(name = "type") val type: Int = 0,
    @SerializedName("available_dosages") @ColumnInfo(name = "available_dosages") var availableDosages: ArrayList<Double>? = null
) : Parcelable
