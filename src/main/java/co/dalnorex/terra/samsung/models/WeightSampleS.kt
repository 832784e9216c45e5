/*
 * Holds one weight reading with its timestamp; both may be null.
 */
package co.dalnorex.terra.samsung.models

data class WeightSampleS(
    private val timestampInMilli: Long?,
    private val weight: Double?
)
