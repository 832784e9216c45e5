/*
 * Holds one body fat reading and its millisecond timestamp; either may be null.
 */
package co.dalnorex.terra.samsung.models

data class BodyFatSampleS(
        private val timestampInMilli: Long?,
        private val bodyFat: Double?
)
