package co.dalnorex.terra.samsung.models

/**
 * Samples with equal bpm and timestamp are equal, so a set keeps only one.
 */
data class HRSampleS(
        private var bpm: Long,
        private var time: Long
)
