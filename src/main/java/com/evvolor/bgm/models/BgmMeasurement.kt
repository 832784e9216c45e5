package com.evvolor.bgm.models

import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.google.gson.annotations.SerializedName
import com.evvolor.core.utils.encryption.EncryptionFloatField
import com.evvolor.core.utils.encryption.FieldEncryption

import kotlinx.parcelize.Parcelize

import org.json.JSONArray
import org.json.JSONException

@Parcelize
@Entity(
    tableName = "bgm_measurements"
)
@TypeConverters(FieldEncryption::class)
data class BgmMeasurement(
    @SerializedName("id")
    @ColumnInfo(name = "id")
    var id : Int = 0,
    @SerializedName("client_id")
    @ColumnInfo(name = "client_id") @PrimaryKey(autoGenerate = true)
    var clientId : Int = 0,
    @SerializedName("bgm_measure")
    @ColumnInfo(name = "bgm_measure")
    var _bgmMeasure: EncryptionFloatField = EncryptionFloatField(0F),
    @SerializedName("measure_time")
    @ColumnInfo(name = "measure_time")
    var measureTime: String = "",
    @SerializedName("measure_type")
    @ColumnInfo(name = "measure_type")
    var measureType: Int = -1,
    @SerializedName("external_id")
    @ColumnInfo(name = "external_id")
    var externalId: Int? = null,
    @SerializedName("paired_device")
    @ColumnInfo(name = "paired_device")
    var pairedDevice: String? = null,
    @SerializedName("is_manual")
    @ColumnInfo(name = "is_manual")
    var isManual: Boolean = false,
    @SerializedName("created_at")
    @ColumnInfo(name = "created_at")
    val createdAt: String? = null,
    @SerializedName("updated_at")
    @ColumnInfo(name = "updated_at")
    val updatedAt: String? = null
) : Parcelable {

    /**
     * Encrypts the BGM value before it is stored inside our local database
     */
    var bgmMeasure: Float
        get() = _bgmMeasure.floatValue()
        set(bgmMeasurement) {
            // A new wrapper is created on every set, so assigning bgmMeasure replaces the stored
            // field object instead of changing it.
            this._bgmMeasure = EncryptionFloatField(bgmMeasurement)
        }

    companion object {
        /**
         * A JSONException ends the loop early, and the items parsed before it are still returned.
         */
        fun parse(bgmItems: JSONArray): MutableList<BgmMeasurement> {
            val data = mutableListOf<BgmMeasurement>()
            try {
                for (i in 0 until bgmItems.length()) {
                    val bgm = bgmItems.getJSONObject(i)
                    val bgmItem = BgmMeasurement()
                    bgmItem.id = bgm.optInt("id")
                    // optDouble gives NaN when bgm_measure is missing or not numeric, so the
                    // reading becomes NaN.
                    bgmItem.bgmMeasure = bgm.optDouble("bgm_measure").toFloat()
                    bgmItem.measureTime = bgm.optString("measure_time")
                    // A missing measure_type falls back to MeasureType.none.value instead of the
                    // constructor default of -1.
                    bgmItem.measureType = bgm.optInt("measure_type", MeasureType.none.value)
                    bgmItem.isManual = bgm.optBoolean("is_manual", false)
                    // Absent or literal "null" gives null. A number such as 42 is read as the
                    // string "42" and becomes 42. Non-integer text throws NumberFormatException,
                    // which propagates out of parse.
                    bgmItem.externalId =
                        if (bgm.has("external_id") && bgm.getString("external_id") != "null") {
                            bgm.getString("external_id").toInt()
                        } else null
                    // optString returns an empty string when the key is missing, so pairedDevice
                    // ends up empty rather than null.
                    bgmItem.pairedDevice = bgm.optString("paired_device")
                    data.add(bgmItem)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return data
        }
    }
}
