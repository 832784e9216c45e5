package co.dalnorex.terra.samsung.models

/**
 * HR, HRV and SpO2 are sets, so identical samples collapse to one. The nullable summary fields
 * keep null distinct from zero.
 */
data class DailyData(
    private var startTimeMilli: Long,
    private var endTimeMilli: Long,
    private var hr: Set<HRSampleS>,
    private var hrv: Set<HRVSampleS>,
    private var spo2: Set<Spo2SampleS>,
    private var minHr: Long?,
    private var avgHr: Long?,
    private var maxHr: Long?,
    private var restingHr: Long?,
    private var avgHrv: Double?,
    private var activityMilliSeconds: Long?,
    private var activeEnergyBurnt: Double?,
    private var basalEnergyBurnt: Double?,
    private var distanceM: Double?,
    private var elevationGainedM: Double?,
    private var floorsClimbed: Double?,
    private var steps: Long?,
    private var swimStrokes: Long?,
    private var totalEnergyBurnt: Double?
)
