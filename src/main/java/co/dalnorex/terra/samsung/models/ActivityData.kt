/*
 * Holds one activity as a mutable record of start and end times, per-metric sample sets and
 * nullable summary figures.
 */
package co.dalnorex.terra.samsung.models

/**
 * Sample sets are non-null but may be empty, while each summary figure is nullable, so an absent
 * metric can be null rather than zero.
 */
data class ActivityData(
    var startDate: Long,
    var endDate: Long,
    var hrData: Set<HRSampleS>,
    var hrvData: Set<HRVSampleS>,
    var activityName: String,
    var locationData: Set<LocationSampleS>,
    var powerData: Set<PowerSampleS>,
    var cadenceData: Set<CadenceSampleS>,
    var spo2Data: Set<Spo2SampleS>,
    var elevationData: Set<ElevationSampleS>,
    var minHr: Long?,
    var avgHr: Long?,
    var maxHr: Long?,
    var restingHr: Long?,
    var activityHrv: Double?,
    var activeTime: Long?,
    var activeEnergyBurned: Double?,
    var basalMetabolicRate: Double?,
    var distance: Double?,
    var speedAvg: Double?,
    var speedMin: Double?,
    var speedMax: Double?,
    var paceMin: Double?,
    var paceAvg: Double?,
    var paceMax: Double?,
    var elevationGain: Double?,
    var floorsClimbed: Double?,
    var steps: Long?,
    var swimmingStrokes: Long?,
    var cumulativeTEE: Double?,
)
