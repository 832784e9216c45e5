/*
 * Gathers one day's activity and heart data: start and end times, sets of heart rate, HRV and
 * oxygen saturation samples, and nullable summary figures such as steps, distance, floors and
 * energy burnt.
 */
package co.dalnorex.terra.samsung.models

data class DailyData(
    private var start_time: Long,
    private var end_time: Long,
    private var hr_samples: Set<HRSampleS>,
    private var hrv_samples: Set<HRVSampleS>,
    private var oxygen_saturation_samples: Set<Spo2SampleS>,
    private var min_heart_rate: Long?,
    private var avg_heart_rate: Long?,
    private var max_heart_rate: Long?,
    private var resting_heart_rate: Long?,
    private var average_heart_rate_variability_rmssd: Double?,
    private var duration: Long?,
    private var active_energy_burnt: Double?,
    private var basal_energy_burnt: Double?,
    private var distance: Double?,
    private var elevation_gained: Double?,
    private var floors_climbed: Double?,
    private var steps_count: Long?,
    private var swimming_strokes_count: Long?,
    private var total_energy_burnt: Double?
)
