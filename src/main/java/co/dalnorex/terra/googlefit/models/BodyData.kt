/*
 * Holds one body-metrics record in which every metric defaults to null or an empty list, so a
 * partly filled reading is still valid. Only offset and sources are fixed at construction; the
 * times and metrics are var and can be set afterwards.
 */
package co.dalnorex.terra.googlefit.models

/**
 * As a data class, equals, hashCode and copy use every field, including the mutable ones.
 */
data class BodyData (
        // Date
        val offset: Int = 0,
        val sources: List<Source>? = null,
        var startTime: Long? = null,
        var endTime: Long? = null,
        // Oxygen saturation
        var vo2_max: List<Spo2Sample>? = emptyList(),
        // Energy
        var bmr_calories: Float? = null,
        // Glucose
        var blood_glucose: List<GlucoseSample>? = emptyList(),
        // Height
        var height: Float? = null,
        // Heart rate
        var avg_hr_bpm: Float? = null,
        // Body fat
        var bf_pct: Float? = null,
        // Hydration
        var hydration: Float? = null,
        // Weight
        var weight_kg: Float? = null,
        // Temperature
        var body_temp_celsius: Float? = null,
        // Blood pressure
        var systolic_bp: Float? = null,
        var diastolic_bp: Float? = null
)
