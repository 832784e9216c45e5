package co.dalnorex.terra.samsung.models

/**
 * Every property is a var included in the generated equals and hashCode, so mutating an instance
 * held in a hash-based collection changes its hash. Sample sets are never null; summary values
 * are.
 */
data class ActivityData(
    var startTimeMilli: Long,
    var endTimeMilli: Long,
    var hr: Set<HRSampleS>,
    var hrv: Set<HRVSampleS>,
    var activityType: String,
    var location: Set<LocationSampleS>,
    var power: Set<PowerSampleS>,
    var cadence: Set<CadenceSampleS>,
    var oxygenSat: Set<Spo2SampleS>,
    var elevation: Set<ElevationSampleS>,
    var minHr: Long?,
    var avgHr: Long?,
    var maxHr: Long?,
    var restingHr: Long?,
    var avgHrv: Double?,
    var activityMilliSeconds: Long?,
    var activeEnergyBurnt: Double?,
    var bmrCalories: Double?,
    var distanceM: Double?,
    var avgSpeed: Double?,
    var minSpeed: Double?,
    var maxSpeed: Double?,
    var minPace: Double?,
    var avgPace: Double?,
    var maxPace: Double?,
    var elevationGainedM: Double?,
    var floorsClimbed: Double?,
    var steps: Long?,
    var swimStrokes: Long?,
    var totalEnergyBurnt: Double?,
)
