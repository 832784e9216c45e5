/*
 * Reads activity sessions from the health data store for a date range and builds one payload entry
 * per session from detailed samples and aggregate statistics. getActivityData is the entry point.
 * It clears the shared payload set, reads the session intervals, and calls activitySessionRequest
 * once per session with that session's start, end and type. activitySessionRequest makes two
 * blocking reads over the session's window, one for raw samples and series and one for aggregates,
 * and adds a single ActivityData built from both. Once every session is processed, the set is
 * turned into JSON with Gson, posted through HealthStoreManager, and the outcome is passed to the
 * callback.
 */
package co.dalnorex.terra.samsung.getters

import android.util.Log
import co.dalnorex.terra.appendWithInitialSet
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addCumulativeAggregationSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addIntervalReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSampleReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSeriesReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addStatisticalAggregationSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.models.ActivityData
import co.dalnorex.terra.samsung.models.CadenceSampleS
import co.dalnorex.terra.samsung.models.ElevationSampleS
import co.dalnorex.terra.samsung.models.HRSampleS
import co.dalnorex.terra.samsung.models.HRVSampleS
import co.dalnorex.terra.samsung.models.LocationSampleS
import co.dalnorex.terra.samsung.models.PowerSampleS
import co.dalnorex.terra.samsung.models.Spo2SampleS
import com.google.android.libraries.healthdata.data.CumulativeAggregationSpec
import com.google.android.libraries.healthdata.data.IntervalData
import com.google.android.libraries.healthdata.data.IntervalDataTypes
import com.google.android.libraries.healthdata.data.IntervalReadSpec
import com.google.android.libraries.healthdata.data.ReadAggregatedDataRequest
import com.google.android.libraries.healthdata.data.ReadDataRequest
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.data.SampleReadSpec
import com.google.android.libraries.healthdata.data.SeriesData
import com.google.android.libraries.healthdata.data.SeriesDataTypes
import com.google.android.libraries.healthdata.data.SeriesReadSpec
import com.google.android.libraries.healthdata.data.SeriesValue
import com.google.android.libraries.healthdata.data.StatisticalAggregationSpec
import com.google.android.libraries.healthdata.data.TimeSpec
import com.google.gson.Gson
import java.util.Date

/**
 * Each instance keeps per-call state in its fields, which getActivityData clears and refills, so
 * calls on one instance should run one at a time.
 */
class Activity(
    private val store: HealthStoreManager,
    private val devId: String,
    private val uniqueId: String,
) {
    /**
     * A single Gson instance is reused for serializing the payload on every call.
     */
    private val gson = Gson()
    /**
     * Holds the JSON produced by the most recent getActivityData run and is overwritten on each
     * call before posting.
     */
    private var activityData = ""
    /**
     * This is evaluated once, when the instance is built, so every request built later uses this
     * snapshot. Permissions granted afterwards are not seen until a new instance is created.
     */
    private val grantedPermissions = store.checkPermissionsAcquired()
    /**
     * activitySessionRequest fills this set with one ActivityData per session, and getActivityData
     * empties it at the start of every call. Its contents reach the post call only through
     * getActivityData.
     */
    private val activityDataPayload = mutableSetOf<ActivityData>()

    /**
     * Reads everything about one session and appends the result to activityDataPayload instead of
     * returning it. activityType is stored as the activity name.
     */
    private fun activitySessionRequest(
        startDate: Date,
        endDate: Date,
        activityType: String
    ) {
        // The raw read covers sample types and series types. Each spec is handed to a
        // HealthStoreManager helper together with grantedPermissions, and the whole read is
        // bounded by the session's start and end.
        val request =
            ReadDataRequest
                .builder()
                .addSampleReadSpecIfPermissionsIncluded(
                    SampleReadSpec.builder(SampleDataTypes.BASAL_METABOLIC_RATE).build(),
                    grantedPermissions,
                ).addSampleReadSpecIfPermissionsIncluded(
                    SampleReadSpec.builder(SampleDataTypes.RESTING_HEART_RATE).build(),
                    grantedPermissions,
                ).addSeriesReadSpecIfPermissionsIncluded(
                    SeriesReadSpec.builder(SeriesDataTypes.HEART_RATE).build(),
                    grantedPermissions,
                ).addSampleReadSpecIfPermissionsIncluded(
                    SampleReadSpec.builder(SampleDataTypes.HRV_RMSSD).build(),
                    grantedPermissions,
                ).addSampleReadSpecIfPermissionsIncluded(
                    SampleReadSpec.builder(SampleDataTypes.OXYGEN_SATURATION).build(),
                    grantedPermissions,
                ).addSeriesReadSpecIfPermissionsIncluded(
                    SeriesReadSpec.builder(SeriesDataTypes.LOCATION).build(),
                    grantedPermissions,
                ).addSeriesReadSpecIfPermissionsIncluded(// Power cycling
                    SeriesReadSpec.builder(SeriesDataTypes.POWER).build(),
                    grantedPermissions,
                ).addSeriesReadSpecIfPermissionsIncluded(// Cycling cadence
                    SeriesReadSpec.builder(SeriesDataTypes.CYCLING_PEDALING_CADENCE).build(),
                    grantedPermissions,
                ).setTimeSpec(
                    TimeSpec
                        .builder()
                        .setStartTime(startDate.toInstant())
                        .setEndTime(endDate.toInstant())
                        .build(),
                ).build()

        // The aggregate read uses the same window. It asks for cumulative totals of interval types
        // and for min, avg and max statistics of sample types.
        val aggregatedRequest =
            ReadAggregatedDataRequest
                .builder()
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec.builder(IntervalDataTypes.STEPS).build(),
                    grantedPermissions,
                ).addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec.builder(IntervalDataTypes.ACTIVE_ENERGY_BURNED).build(),
                    grantedPermissions,
                ).addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec.builder(IntervalDataTypes.ACTIVE_TIME).build(),
                    grantedPermissions,
                ).addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec.builder(IntervalDataTypes.DISTANCE).build(),
                    grantedPermissions,
                ).addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec.builder(IntervalDataTypes.FLOORS_CLIMBED).build(),
                    grantedPermissions,
                ).addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec.builder(IntervalDataTypes.ELEVATION_GAINED).build(),
                    grantedPermissions,
                ).addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec
                        .builder(IntervalDataTypes.TOTAL_ENERGY_BURNED)
                        .build(),
                    grantedPermissions,
                ).addCumulativeAggregationSpecIfPermissionsIncluded(
                    CumulativeAggregationSpec.builder(IntervalDataTypes.SWIMMING_STROKES).build(),
                    grantedPermissions,
                ).addStatisticalAggregationSpecIfPermissionsIncluded(
                    StatisticalAggregationSpec.builder(SampleDataTypes.HEART_RATE).build(),
                    grantedPermissions,
                ).addStatisticalAggregationSpecIfPermissionsIncluded(
                    StatisticalAggregationSpec.builder(SampleDataTypes.HRV_RMSSD).build(),
                    grantedPermissions,
                ).addStatisticalAggregationSpecIfPermissionsIncluded(
                    StatisticalAggregationSpec.builder(SampleDataTypes.SPEED).build(),
                    grantedPermissions,
                ).addStatisticalAggregationSpecIfPermissionsIncluded(
                    StatisticalAggregationSpec.builder(SampleDataTypes.PACE).build(),
                    grantedPermissions,
                ).setTimeSpec(
                    TimeSpec
                        .builder()
                        .setStartTime(startDate.toInstant())
                        .setEndTime(endDate.toInstant())
                        .build(),
                ).build()

        // get() waits on the calling thread for each read to finish. A failure here propagates out
        // of getActivityData because only the post call is wrapped in try, so the callback is not
        // invoked in that case.
        val result = store.healthDataStore.readData(request).get()
        // The aggregate read starts only after the raw read has returned.
        val aggregateResult = store.healthDataStore.readAggregatedData(aggregatedRequest).get()

        // READ DATA TYPES
        val hrData = mutableSetOf<HRSampleS>()

        // Each HRV sample becomes an HRVSampleS with an epoch-millisecond time. If searchDataType
        // finds no HRV set, or its data is null, the elvis gives an empty set, so ActivityData
        // always receives a non-null set.
        val hrvData =
            HealthStoreManager.searchDataType(result.sampleDataSets, SampleDataTypes.HRV_RMSSD)
                ?.data
                ?.stream()
                ?.appendWithInitialSet { hrvSampleData ->
                    HRVSampleS(
                        value = hrvSampleData.doubleValue,
                        time = hrvSampleData.time.toEpochMilli(),
                    )
                } ?: setOf()

        // These four sets are filled by the series loops below rather than by mapping. One series
        // value can yield several samples, and location points feed two of these sets.
        val locationData = mutableSetOf<LocationSampleS>()
        val elevationData = mutableSetOf<ElevationSampleS>()
        val powerData = mutableSetOf<PowerSampleS>()
        val cadenceData = mutableSetOf<CadenceSampleS>()

        // This follows the same pattern as HRV: samples are mapped to Spo2SampleS, or an empty set
        // is used when the data is absent.
        val spo2Data =
            HealthStoreManager.searchDataType(result.sampleDataSets, SampleDataTypes.OXYGEN_SATURATION)
                ?.data
                ?.stream()
                ?.appendWithInitialSet { spo2SampleData ->
                    Spo2SampleS(
                        value = spo2SampleData.doubleValue,
                        time = spo2SampleData.time.toEpochMilli(),
                    )
                } ?: setOf()

        // Series data is nested: each SeriesData holds a list of SeriesValue points, and each
        // point becomes one sample.
        val hrSeriesData =
            HealthStoreManager.searchDataType(result.seriesDataSets, SeriesDataTypes.HEART_RATE)

        // HR samples reach hrData by side effect inside the lambda. For each series, every point
        // adds an HRSampleS with its long bpm, so a series with three points adds three samples.
        hrSeriesData?.data?.stream()?.appendWithInitialSet { data: SeriesData ->
            data.values.stream().forEach { dataPoint: SeriesValue ->
                hrData.add(
                    HRSampleS(
                        bpm = dataPoint.longValue,
                        time = dataPoint.time.toEpochMilli(),
                    ),
                )
            }
        }

        val locationSeriesData =
            HealthStoreManager.searchDataType(result.seriesDataSets, SeriesDataTypes.LOCATION)

        // A location series point may carry latitude, longitude and altitude as separate double
        // keys, and each key is checked before it is read.
        locationSeriesData?.data?.stream()?.forEach { data: SeriesData ->
            data.values.stream().forEach { dataPoint: SeriesValue ->

                if (dataPoint.doubleValues.containsKey(SeriesDataTypes.LOCATION.latitude)) {
                    // Only the latitude key is checked here, and longitude is read from the same
                    // point alongside it.
                    locationData.add(
                        LocationSampleS(
                            latitude = dataPoint.getDoubleValue(SeriesDataTypes.LOCATION.latitude),
                            longitude = dataPoint.getDoubleValue(SeriesDataTypes.LOCATION.longitude),
                            time = dataPoint.time.toEpochMilli(),
                        ),
                    )
                }

                // Altitude is checked independently of latitude. A point with latitude, longitude
                // and altitude adds one LocationSampleS and one ElevationSampleS with the same
                // time, while a point with only altitude adds just the elevation sample.
                if (dataPoint.doubleValues.containsKey(SeriesDataTypes.LOCATION.altitude)) {
                    elevationData.add(
                        ElevationSampleS(
                            time = dataPoint.time.toEpochMilli(),
                            elevation = dataPoint.getDoubleValue(SeriesDataTypes.LOCATION.altitude),
                        ),
                    )
                }
            }
        }

        val powerSeriesData =
            HealthStoreManager.searchDataType(result.seriesDataSets, SeriesDataTypes.POWER)

        // Power points are read as doubles, with one PowerSampleS per point and an
        // epoch-millisecond time.
        powerSeriesData?.data?.stream()?.forEach { data: SeriesData ->
            data.values.forEach { dataPoint: SeriesValue ->
                powerData.add(
                    PowerSampleS(
                        value = dataPoint.doubleValue,
                        time = dataPoint.time.toEpochMilli(),
                    ),
                )
            }
        }

        // Cycling pedaling cadence is read the same way as power, with one CadenceSampleS per
        // point.
        val cadenceSeriesData =
            HealthStoreManager.searchDataType(
                result.seriesDataSets,
                SeriesDataTypes.CYCLING_PEDALING_CADENCE,
            )

        cadenceSeriesData?.data?.stream()?.forEach { data: SeriesData ->
            data.values.forEach { dataPoint: SeriesValue ->
                cadenceData.add(
                    CadenceSampleS(
                        value = dataPoint.doubleValue,
                        time = dataPoint.time.toEpochMilli(),
                    ),
                )
            }
        }

        // Date.time is milliseconds since the epoch, the same unit as the sample times from
        // toEpochMilli, so session bounds and sample times in the payload compare directly.
        val startDateMillis = startDate.time
        val endDateMillis = endDate.time

        // AGGREGATED DATA TYPES
        val minHr =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.HEART_RATE)
                ?.min
                ?.longValue

        // Min, avg and max heart rate each search the statistical list again for the same type.
        // Each is null when heart-rate statistics are absent, and each statistic is read as a
        // long.
        val avgHr =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.HEART_RATE)
                ?.avg
                ?.longValue

        val maxHr =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.HEART_RATE)
                ?.max
                ?.longValue

        // Resting heart rate comes from the raw sample read, not from the aggregates, and only the
        // first sample in the set is used. With no samples, firstOrNull yields null.
        val restingHr =
            HealthStoreManager
                .searchDataType(result.sampleDataSets, SampleDataTypes.RESTING_HEART_RATE)
                ?.data
                ?.firstOrNull()
                ?.longValue

        // Session HRV is the aggregate average RMSSD as a double, kept separate from the
        // per-sample hrvData set.
        val hrVariability =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.HRV_RMSSD)
                ?.avg
                ?.doubleValue

        // Cumulative values use the total over the session window. Steps, active time and swimming
        // strokes are read as longs, and the other totals as doubles.
        val activeTime =
            HealthStoreManager
                .searchDataType(aggregateResult.cumulativeDataList, IntervalDataTypes.ACTIVE_TIME)
                ?.total
                ?.longValue

        val activeEnergyBurned =
            HealthStoreManager
                .searchDataType(
                    aggregateResult.cumulativeDataList,
                    IntervalDataTypes.ACTIVE_ENERGY_BURNED,
                )?.total
                ?.doubleValue

        // Like resting heart rate, basal metabolic rate takes only the first raw sample.
        val basalMetabolicRate =
            HealthStoreManager
                .searchDataType(result.sampleDataSets, SampleDataTypes.BASAL_METABOLIC_RATE)
                ?.data
                ?.firstOrNull()
                ?.doubleValue

        val distance =
            HealthStoreManager
                .searchDataType(aggregateResult.cumulativeDataList, IntervalDataTypes.DISTANCE)
                ?.total
                ?.doubleValue

        val elevationGain =
            HealthStoreManager
                .searchDataType(aggregateResult.cumulativeDataList, IntervalDataTypes.ELEVATION_GAINED)
                ?.total
                ?.doubleValue

        val floorsClimbed =
            HealthStoreManager
                .searchDataType(aggregateResult.cumulativeDataList, IntervalDataTypes.FLOORS_CLIMBED)
                ?.total
                ?.doubleValue

        val steps =
            HealthStoreManager
                .searchDataType(aggregateResult.cumulativeDataList, IntervalDataTypes.STEPS)
                ?.total
                ?.longValue

        val swimmingStrokes =
            HealthStoreManager
                .searchDataType(aggregateResult.cumulativeDataList, IntervalDataTypes.SWIMMING_STROKES)
                ?.total
                ?.longValue

        // Total energy burned is stored under the cumulativeTEE field.
        val cumulativeTEE =
            HealthStoreManager
                .searchDataType(aggregateResult.cumulativeDataList, IntervalDataTypes.TOTAL_ENERGY_BURNED)
                ?.total
                ?.doubleValue

        // Speed and pace each give min, max and avg from the statistical list. Any of these six
        // values is null when its type is missing from the aggregate result.
        val speedMin =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.SPEED)
                ?.min
                ?.doubleValue

        val speedMax =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.SPEED)
                ?.max
                ?.doubleValue

        val speedAvg =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.SPEED)
                ?.avg
                ?.doubleValue

        val paceMin =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.PACE)
                ?.min
                ?.doubleValue

        val paceMax =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.PACE)
                ?.max
                ?.doubleValue

        val paceAvg =
            HealthStoreManager
                .searchDataType(aggregateResult.statisticalDataList, SampleDataTypes.PACE)
                ?.avg
                ?.doubleValue

        // Every value not found above is passed as null or as an empty set. A session with no
        // readable data types therefore still contributes one entry holding only its bounds and
        // name.
        activityDataPayload.add(
            ActivityData(
                startDate = startDateMillis,
                endDate = endDateMillis,
                hrData = hrData,
                hrvData = hrvData,
                activityName = activityType,
                locationData = locationData,
                powerData = powerData,
                cadenceData = cadenceData,
                spo2Data = spo2Data,
                elevationData = elevationData,
                minHr = minHr,
                avgHr = avgHr,
                maxHr = maxHr,
                restingHr = restingHr,
                activityHrv = hrVariability,
                activeTime = activeTime,
                activeEnergyBurned = activeEnergyBurned,
                basalMetabolicRate = basalMetabolicRate,
                distance = distance,
                elevationGain = elevationGain,
                floorsClimbed = floorsClimbed,
                steps = steps,
                swimmingStrokes = swimmingStrokes,
                cumulativeTEE = cumulativeTEE,
                speedAvg = speedAvg,
                speedMin = speedMin,
                speedMax = speedMax,
                paceMin = paceMin,
                paceMax = paceMax,
                paceAvg = paceAvg,
            ),
        )
    }

    /**
     * Runs synchronously: all reads and the post finish before the callback is invoked, so the
     * calling thread is blocked for the whole run. The callback defaults to a no-op.
     */
    fun getActivityData(
        startDate: Date,
        endDate: Date,
        callback: (success: Boolean) -> Unit = {},
    ) {
        // Clearing first keeps sessions from an earlier call out of this call's post.
        activityDataPayload.clear()

        // This first read only lists the sessions; the detailed reads happen per session
        // afterwards.
        val readRequest =
            ReadDataRequest
                .builder()
                .addIntervalReadSpecIfPermissionsIncluded(
                    IntervalReadSpec.builder(IntervalDataTypes.ACTIVITY_SESSION).build(),
                    grantedPermissions,
                ).setTimeSpec(
                    TimeSpec
                        .builder()
                        .setEndTime(endDate.toInstant())
                        .setStartTime(startDate.toInstant())
                        .build(),
                ).build()

        // This read blocks like the per-session reads, and a failure throws out of the method
        // before anything is posted.
        val result = store.healthDataStore.readData(readRequest).get()

        // This is null when the result holds no activity-session data set. The safe calls below
        // then skip the loop, and an empty payload is posted.
        val activitySessions =
            HealthStoreManager.searchDataType(result.intervalDataSets, IntervalDataTypes.ACTIVITY_SESSION)

        // Each session drives two more blocking reads, so two sessions mean five reads in total
        // for this call, counting the session read.
        activitySessions?.data?.stream()?.forEach { data: IntervalData ->
            val activityStartDate: Date = Date.from(data.startTime)
            // Session boundaries are converted to Date so they can feed the same TimeSpec building
            // used in activitySessionRequest.
            val activityEndDate: Date = Date.from(data.endTime)
            // The session type is read as an enum value string and passed on as the activity name.
            val activityType: String =
                data.getEnumValue(IntervalDataTypes.ACTIVITY_SESSION.type)

            activitySessionRequest(activityStartDate, activityEndDate, activityType)
        }

        // With no sessions this is Gson's empty JSON array, and a post is still attempted.
        activityData = gson.toJson(activityDataPayload)
        // A posting failure is logged and reported to the callback as false.
        var posted = true
        try {
            // "activity" is the data type label for the post, and uniqueId and devId are passed on
            // unchanged from the constructor.
            HealthStoreManager.postData(activityData, "activity", uniqueId, devId)
        } catch (e: Exception) {
            // e.message can be null, in which case toString logs the text "null".
            Log.e("ActivityDataGetter", e.message.toString())
            posted = false
        }

        // Reports true only when the reads succeed and posting did not throw.
        callback(posted)
    }

    companion object
}
