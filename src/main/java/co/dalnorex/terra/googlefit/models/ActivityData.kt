/*
 * Holds one activity session's data. Every property has a default, so an instance can be built
 * partly and filled in later. Identity and name fields are read-only, while measurements are
 * mutable. Sample lists default to empty rather than null, and heartRateData and speedData are
 * never null.
 */
package co.dalnorex.terra.googlefit.models

data class ActivityData(
    val uid: String? = null,
    val activityName: String? = null,
    val sourceAppName: String? = null,
    val source: List<Source>? = null,
    var activityStartTime: Long? = null,
    var activityEndTime: Long? = null,
    var heartRateData: List<HRSample> = emptyList(),
    var totalBurnedEnergy: Float? = null,
    var activityType: Int? = null,
    var locationData: List<LocationSample>? = emptyList(),
    var powerData: List<PowerSample>? = emptyList(),
    var cycleData: List<CadenceSample>? = emptyList(),
    var pedalRotationData: List<RevolutionsSample>? = emptyList(),
    var oxygenData: List<Spo2Sample>? = emptyList(),
    var workoutData: List<WorkoutExercise>? = emptyList(),
    var basalEnergyBurned: Float? = null,
    var distanceData: List<DistanceSample>? = emptyList(),
    var speedData: List<SpeedSample> = emptyList(),
    var stepsCadenceData: List<StepCadenceSample>? = emptyList(),
    var totalSteps: Int? = null
)
