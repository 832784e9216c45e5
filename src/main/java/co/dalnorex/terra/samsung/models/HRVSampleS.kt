package co.dalnorex.terra.samsung.models

/**
 * Equality uses both fields, so DailyData's hrv set merges exact duplicates.
 */
data class HRVSampleS(
        private var hrv: Double,
        private var timestampInMilli: Long
)
