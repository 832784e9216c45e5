package co.dalnorex.terra.googlefit.models

/**
 * hrSamples and speedSamples are never null and default to empty. The other sample lists may be
 * null. Scalars default to null, so null means unset, not zero.
 */
data class DailyData(
        // Date
        val dataSources: MutableList<Source>? = null,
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
        var minHr: Float? = null,
        var avgHr: Float? = null,
        var maxHr: Float? = null,
        var restingHr: Float? = null,
        // Activity vigor
        var activityMilliSeconds: Int? = null,
        var distanceM: Float? = null,
        var elevationGainedM: Float? = null,
        var totalEnergyBurnt: Float? = null,
)
