package co.dalnorex.terra.googlefit.models

/**
 * Covers a span from start to end; only meters may be null.
 */
data class DistanceSample(
        var meters: Float?,
        var startTime: Long,
        var endTime: Long
)
