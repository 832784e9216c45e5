/*
 * Pairs a breaths-per-minute rate with a millisecond timestamp, both required and mutable.
 */
package co.dalnorex.terra.samsung.models

data class BreathSampleS(
        private var breathPerMin: Double,
        private var timestampInMilli: Long
)
