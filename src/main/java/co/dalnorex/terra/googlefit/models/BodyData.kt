package co.dalnorex.terra.googlefit.models

/**
 * Sample lists default to empty but are nullable, so readers must handle both empty and null.
 * Scalar fields stay null when unset. Units follow field names.
 */
data class BodyData (
        // Date
        val offset: Int = 0,
        val dataSources: MutableList<Source>? = null,
        var startTimeMilli: Long? = null,
        var endTimeMilli: Long? = null,
        // Oxygen saturation
        var oxygenSat: List<Spo2Sample>? = emptyList(),
        // Energy
        var bmrCalories: Float? = null,
        // Glucose
        var glucoseSamples: List<GlucoseSample>? = emptyList(),
        // Height
        var heightInM: Float? = null,
        // Heart rate
        var avgHr: Float? = null,
        // Body fat
        var bodyFat: Float? = null,
        // Hydration
        var hydrationInL: Float? = null,
        // Weight
        var bodyWeight: Float? = null,
        // Temperature
        var bodyTemperature: Float? = null,
        // Blood pressure
        var systolicBloodPressureInmmHg: Float? = null,
        var diastolicBloodPressureInmmHg: Float? = null
)
