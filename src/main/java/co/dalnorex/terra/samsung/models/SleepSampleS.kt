/*
 * Records one sleep stage as a text label with start and end timestamps.
 */
package co.dalnorex.terra.samsung.models

data class SleepSampleS(
    private val stage : String,
    private val startTimestampInMilli: Long,
    private val endTimestampInMilli: Long
    )
