package co.dalnorex.terra.googlefit.models

/**
 * Either rpm or timestamp may be null; check before use.
 */
data class CadenceSample(
        val rpm: Float?,
        val timestamp: Long?
)
