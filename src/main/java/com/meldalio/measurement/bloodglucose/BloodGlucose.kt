package com.meldalio.measurement.bloodglucose

import com.meldalio.measurement.Measurement

/**
 * A class representing the blood glucose measurement.
 *
 * The value is stored in the base unit of the blood glucose concentration: mmol/L.
 *
 * Currently the only unit supported by the api is mg/dL.
 *
 * @constructor Creates a BloodGlucose object with the specified value and unit.
 * @param value The value of the blood glucose measurement.
 * @param unit The unit of the blood glucose measurement.
 */
class BloodGlucose private constructor(
    value: Double,
    private val unit: BloodGlucoseConcentration,
) : Measurement<BloodGlucoseConcentration>(value, unit, 1e-6) {

    companion object {

        /**
         * Creates a BloodGlucose object with the specified value and unit.
         */
        fun from(
            value: Number,
            unit: BloodGlucoseConcentration,
        ): BloodGlucose {
            // Any Number is widened to Double; Long values above 2^53 lose precision.
            return BloodGlucose(value.toDouble(), unit)
        }
    }

    override fun toString(): String {
        return "BloodGlucose(${toMgDL()})"
    }

    fun toMgDL(): Double {
        // Divides by 1/18.0182, which multiplies: 5.0 mmol/L gives 5.0 × 18.0182 = 90.091 mg/dL.
        return this.to(BloodGlucoseConcentration.MG_DL)
    }
}
