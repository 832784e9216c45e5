package co.dalnorex.terra.googlefit.models

/**
 * Either cadence or timestamp may be null; check before use.
 */
data class CadenceSample(
        val cadence: Float?,
        val timestampInMilli: Long?
)
