/*
 * Holds one height reading and its millisecond timestamp; either may be null.
 */
package co.dalnorex.terra.samsung.models

data class HeightSampleS(
        private val timestampInMilli: Long?,
        private val height: Double?
)
