/*
 * A Parcelable holder for one food serving's nutrient values, some of which are also mapped to
 * JSON keys through Gson annotations. writeToParcel writes the values list entry by entry with
 * writeValue. CREATOR reads 26 values back and casts each by position into the constructor. The
 * order of values, the reader's count and the casts must all stay in step with the constructor's
 * parameter order.
 */
package com.evvolor.mealslibrary.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One serving of a food with its nutrients. Values are written to the parcel in constructor order.
 */
class Serving(
    var calories: Float? = null,
    @SerializedName("serving_description") var servingDescription: String? = null,
    @SerializedName("measurement_description") var measurementDescription: String? = null,
    szId: Int? = null,
    var carbohydrate: Float? = null,
    var protein: Float? = null,
    var fat: Float? = null,
    var added_sugars: Float? = null,
    var calcium: Float? = null,
    var cholesterol: Float? = null,
    var fiber: Float? = null,
    var iron: Float? = null,
    var monounsaturated_fat: Float? = null,
    var polyunsaturated_fat: Float? = null,
    var potassium: Float? = null,
    var saturated_fat: Float? = null,
    var sodium: Float? = null,
    var sugar: Float? = null,
    var trans_fat: Float? = null,
    var vitamin_a: Float? = null,
    var vitamin_c: Float? = null,
    var vitamin_d: Float? = null,
    var caffeine: Float? = null,
    var metric_serving_unit: String? = null,
    var metric_serving_amount: Float? = null,
    var number_of_units: Float? = null
) : Parcelable {

    /**
     * szId is only a constructor parameter, not a property, so this property holds the id and
     * carries the serving_id JSON key.
     */
    @SerializedName("serving_id")
    var servingId: Int? = szId

    /**
     * Recomputed on every access. An entry's index is its parcel slot, so servingId at index 3
     * comes back as v[3] cast to Int?.
     */
    private val values: List<Any?>
        get() = listOf(
            calories, servingDescription, measurementDescription, servingId, carbohydrate, protein, fat,
            added_sugars, calcium, cholesterol, fiber, iron, monounsaturated_fat, polyunsaturated_fat,
            potassium, saturated_fat, sodium, sugar, trans_fat, vitamin_a, vitamin_c, vitamin_d, caffeine,
            metric_serving_unit, metric_serving_amount, number_of_units
        )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeValue tags each value with its type, so null entries survive the round trip and
        // readValue returns them as null.
        values.forEach { out.writeValue(it) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Serving> = object : Parcelable.Creator<Serving> {
            override fun createFromParcel(parcel: Parcel): Serving {
                // The count 26 must equal the size of values, otherwise the reader falls out of
                // step with what was written.
                val v = List(26) { parcel.readValue(Serving::class.java.classLoader) }
                return Serving(
                    v[0] as Float?, v[1] as String?, v[2] as String?, v[3] as Int?, v[4] as Float?,
                    v[5] as Float?, v[6] as Float?, v[7] as Float?, v[8] as Float?, v[9] as Float?,
                    v[10] as Float?, v[11] as Float?, v[12] as Float?, v[13] as Float?, v[14] as Float?,
                    v[15] as Float?, v[16] as Float?, v[17] as Float?, v[18] as Float?, v[19] as Float?,
                    v[20] as Float?, v[21] as Float?, v[22] as Float?, v[23] as String?, v[24] as Float?,
                    v[25] as Float?
                )
            }

            override fun newArray(size: Int): Array<Serving?> = arrayOfNulls(size)
        }
    }
}
