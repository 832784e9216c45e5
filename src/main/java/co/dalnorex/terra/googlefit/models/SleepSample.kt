/*
 * Marks one mutable sleep stage value across a nullable start-to-end interval.
 */
package co.dalnorex.terra.googlefit.models

data class SleepSample(
    var SleepStage :Int?,
    var startTimeMilli : Long?,
    var endTimeMilli : Long?
)
