package co.dalnorex.terra.samsung.models

/**
 * Equality uses both fields, so DailyData's hrv_samples set merges exact duplicates.
 */
data class HRVSampleS(
        private var value: Double,
        private var time: Long
)
