package co.dalnorex.terra.googlefit.models

/**
 * Covers a span from start to end; only distanceM may be null.
 */
data class DistanceSample(
        var distanceM: Float?,
        var startTimeMillis: Long,
        var endTimeMillis: Long
)
