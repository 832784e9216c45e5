/*
 * Holds one day's activity summary: raw heart-rate, speed, distance and cadence samples next to
 * aggregates such as steps, calories and heart-rate minimum, average and maximum.
 */
package co.dalnorex.terra.googlefit.models

/**
 * hrSamples and speedSamples are non-null lists that default to empty, while distanceDeltaSamples
 * and stepCadences are nullable, so only the latter two need a null check before use.
 */
data class DailyData(
        // Date
        val dataSources: List<Source>? = null,
        val offset: Int = 0,
        var startTimeMilli: Long? = null,
        var endTimeMilli: Long? = null,
        // Heart rate data
        var hrSamples: List<HRSample> = emptyList(),
        // Calories
        var totalCaloriesBurned: Float? = null,
        var bmrCalories: Float? = null,
        // Distance and speed
        var distanceDeltaSamples: List<DistanceSample>? = emptyList(),
        var speedSamples: List<SpeedSample> = emptyList(),
        var stepCadences: List<StepCadenceSample>? = emptyList(),
        var steps: Int? = null,
        // Heart rate
        var hr_min_bpm: Float? = null,
        var hr_avg_bpm: Float? = null,
        var hr_max_bpm: Float? = null,
        var restingHr: Float? = null,
        // Activity vigor
        var activeDurationSeconds: Int? = null,
        var distanceMeters: Float? = null,
        var distanceFromFloorCount: Float? = null,
        var totalEnergyBurnt: Float? = null,
)
