package co.dalnorex.terra.samsung.models

/**
 * Both fields are nullable, so a sample may lack a value or a time.
 */
data class Spo2SampleS(
    private val Spo2Percentage: Double?,
    private val timestampInMilli: Long?
)
