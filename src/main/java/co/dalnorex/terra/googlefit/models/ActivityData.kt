package co.dalnorex.terra.googlefit.models

/**
 * Every field has a default so an instance can be created empty and filled through its var fields.
 * Nullable sample lists start empty rather than null.
 */
data class ActivityData(
    val summaryID: String? = null,
    val description: String? = null,
    val sessionAppSource: String? = null,
    val dataSources: List<Source>? = null,
    var startTimeMilli: Long? = null,
    var endTimeMilli: Long? = null,
    var hrSamples: List<HRSample> = emptyList(),
    var activityCaloriesBurned: Float? = null,
    var activityType: Int? = null,
    var locationSamples: List<LocationSample>? = emptyList(),
    var power: List<PowerSample>? = emptyList(),
    var pedalingCadence: List<CadenceSample>? = emptyList(),
    var revs: List<RevolutionsSample>? = emptyList(),
    var oxygenSat: List<Spo2Sample>? = emptyList(),
    var workoutExercises: List<WorkoutExercise>? = emptyList(),
    var bmrCalories: Float? = null,
    var distanceDeltaSamples: List<DistanceSample>? = emptyList(),
    var speedSamples: List<SpeedSample> = emptyList(),
    var stepCadences: List<StepCadenceSample>? = emptyList(),
    var steps: Int? = null
)
