/*
 * Holds one lean body mass reading and its millisecond timestamp; either may be null.
 */
package co.dalnorex.terra.samsung.models

data class LeanBodySampleS(
        private val timestampInMilli: Long?,
        private val leanBodyMass: Double?
)
