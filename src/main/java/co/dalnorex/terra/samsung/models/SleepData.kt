/*
 * Bundles one sleep period's start and end times with its sample sets and nullable heart
 * summaries.
 */
package co.dalnorex.terra.samsung.models

/**
 * Because every sample type is a data class held in a set, samples with equal fields are stored
 * once.
 */
data class SleepData(
    private val startTimeInMilli: Long,
    private val endTimeInMilli: Long,
    private val spo2: Set<Spo2SampleS>,
    private val hr: Set<HRSampleS>,
    private val hrv: Set<HRVSampleS>,
    private val sleepSamples: Set<SleepSampleS>,
    private val avgHr: Long?,
    private val minHr: Long?,
    private val maxHr: Long?,
    private val avgHrv: Double?,
    private val breathData: Set<BreathSampleS>
)
