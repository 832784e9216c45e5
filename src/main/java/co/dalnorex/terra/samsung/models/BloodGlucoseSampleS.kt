/*
 * Pairs a blood glucose level with a timestamp; either may be null.
 */
package co.dalnorex.terra.samsung.models

data class BloodGlucoseSampleS(
    val timestampInMilli: Long?,
    val bloodGlucodeLevel: Double?
)
