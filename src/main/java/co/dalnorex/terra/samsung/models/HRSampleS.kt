package co.dalnorex.terra.samsung.models

/**
 * Samples with equal hr and timestamp are equal, so a set keeps only one.
 */
data class HRSampleS(
        private var hr: Long,
        private var timestampInMilli: Long
)
