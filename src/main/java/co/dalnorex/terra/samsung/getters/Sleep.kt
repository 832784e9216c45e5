/*
 * Builds sleep records for a date range from the health data store and posts them as JSON.
 * getSleepData first reads the sleep sessions in the range. For each session, getSleepSessionData
 * reads heart rate series, HRV, oxygen saturation, sleep stages, respiratory rate, and heart rate
 * and HRV aggregates over that session's start and end, then adds one SleepData to
 * sleepDataPayloads. Once every session is done, the set is serialized with Gson, posted under
 * "sleep", and the callback reports whether posting succeeded.
 */
package co.dalnorex.terra.samsung.getters

import android.util.Log
import co.dalnorex.terra.appendWithInitialSet
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addIntervalReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSampleReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSeriesReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addStatisticalAggregationSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.searchDataType
import co.dalnorex.terra.samsung.models.BreathSampleS
import co.dalnorex.terra.samsung.models.HRSampleS
import co.dalnorex.terra.samsung.models.HRVSampleS
import co.dalnorex.terra.samsung.models.SleepData
import co.dalnorex.terra.samsung.models.SleepSampleS
import co.dalnorex.terra.samsung.models.Spo2SampleS
import com.google.android.libraries.healthdata.data.IntervalData
import com.google.android.libraries.healthdata.data.IntervalDataTypes
import com.google.android.libraries.healthdata.data.IntervalReadSpec
import com.google.android.libraries.healthdata.data.ReadAggregatedDataRequest
import com.google.android.libraries.healthdata.data.ReadDataRequest
import com.google.android.libraries.healthdata.data.SampleData
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.data.SampleReadSpec
import com.google.android.libraries.healthdata.data.SeriesData
import com.google.android.libraries.healthdata.data.SeriesDataTypes
import com.google.android.libraries.healthdata.data.SeriesReadSpec
import com.google.android.libraries.healthdata.data.SeriesValue
import com.google.android.libraries.healthdata.data.StatisticalAggregationSpec
import com.google.android.libraries.healthdata.data.TimeSpec
import com.google.gson.Gson
import java.time.Instant
import java.util.Date

class Sleep(private val store : HealthStoreManager, private val devId: String, private val uniqueId: String) {
    /**
     * Captured once, when the instance is built, and passed to every request-building helper
     * below, so permissions granted later are only seen by a new Sleep instance.
     */
    private val givenPermissions = store.checkPermissionsAcquired()
    private val gson = Gson()
    /**
     * Holds the JSON from the latest getSleepData call and is overwritten by each one.
     */
    private var sleepData: String = ""

    /**
     * Shared accumulator: getSleepSessionData adds to it and getSleepData clears and serializes
     * it, so overlapping calls on one instance would clear or mix each other's records.
     */
    private val sleepDataPayloads = mutableSetOf<SleepData>()

    companion object

    /**
     * Returns nothing; its only result is the SleepData it adds to sleepDataPayloads for the
     * window from startTime to endTime.
     */
    private fun getSleepSessionData(
        startTime: Instant,
        endTime: Instant
    ) {
        // Each let hands the builder and givenPermissions to a companion helper and continues with
        // what that helper returns, so every read spec is routed through the permission set before
        // the session's time window is applied.
        val readRequestBuilder =
            ReadDataRequest.builder().let { builder ->
                builder.addSeriesReadSpecIfPermissionsIncluded(
                    SeriesReadSpec.builder(SeriesDataTypes.HEART_RATE).build(),
                    givenPermissions
                )
            }
                .let { builder ->
                    builder.addSampleReadSpecIfPermissionsIncluded(
                        SampleReadSpec.builder(SampleDataTypes.HRV_RMSSD).build(),
                        givenPermissions
                    )
                }
                .let { builder ->
                    builder.addSampleReadSpecIfPermissionsIncluded(
                        SampleReadSpec.builder(SampleDataTypes.OXYGEN_SATURATION).build(),
                        givenPermissions
                    )
                }
                .let { builder ->
                    builder.addIntervalReadSpecIfPermissionsIncluded(
                        IntervalReadSpec.builder(IntervalDataTypes.SLEEP_STAGE).build(),
                        givenPermissions
                    )
                }
                .let { builder ->
                    builder.addSampleReadSpecIfPermissionsIncluded(
                        SampleReadSpec.builder(SampleDataTypes.RESPIRATORY_RATE).build(),
                        givenPermissions
                    )
                }
                .setTimeSpec(
                    TimeSpec.builder().setStartTime(startTime).setEndTime(endTime).build()
                ).build()

        // Requests statistics for heart rate and HRV over the same window; they become the
        // average, minimum and maximum fields of SleepData.
        val aggregationRequestBuilder = ReadAggregatedDataRequest.builder()
            .let { builder ->
                builder.addStatisticalAggregationSpecIfPermissionsIncluded(
                    StatisticalAggregationSpec.builder(SampleDataTypes.HEART_RATE).build(),
                    givenPermissions
                )
            }
            .let { builder ->
                builder.addStatisticalAggregationSpecIfPermissionsIncluded(
                    StatisticalAggregationSpec.builder(SampleDataTypes.HRV_RMSSD).build(),
                    givenPermissions
                )
            }
            .setTimeSpec(
                TimeSpec.builder().setStartTime(startTime).setEndTime(endTime).build()
            ).build()

        // get() waits on the calling thread, and nothing here catches a failure, so an error from
        // either read leaves this method and also getSleepData, whose try covers only the post.
        val response = store.healthDataStore.readData(readRequestBuilder).get()
        val aggregationResponse = store.healthDataStore.readAggregatedData(aggregationRequestBuilder).get()

        // If the data type is absent or its data is null, the elvis yields an empty set; otherwise
        // each sample becomes a model with its time in epoch milliseconds, e.g. an instant 90
        // seconds after the epoch becomes 90000.
        val hrvData = response.sampleDataSets.searchDataType(SampleDataTypes.HRV_RMSSD)?.data?.stream()
            ?.appendWithInitialSet<HRVSampleS,SampleData> { HRVSampleS(it.doubleValue, it.time.toEpochMilli()) } ?: emptySet()

        val spo2Data = response.sampleDataSets.searchDataType(SampleDataTypes.OXYGEN_SATURATION)?.data?.stream()
            ?.appendWithInitialSet<Spo2SampleS,SampleData> { Spo2SampleS(it.doubleValue, it.time.toEpochMilli()) } ?: emptySet()

        // Stages keep the enum value plus both interval ends in milliseconds, since a stage covers
        // a span rather than a point.
        val sleepStagesData = response.intervalDataSets.searchDataType(IntervalDataTypes.SLEEP_STAGE)?.data?.stream()
            ?.appendWithInitialSet<SleepSampleS, IntervalData> { SleepSampleS(it.enumValue, it.startTime.toEpochMilli(), it.endTime.toEpochMilli()) } ?: emptySet()

        val respiratoryRateData = response.sampleDataSets.searchDataType(SampleDataTypes.RESPIRATORY_RATE)?.data?.stream()
            ?.appendWithInitialSet<BreathSampleS, SampleData> { BreathSampleS(it.doubleValue, it.time.toEpochMilli()) } ?: emptySet()

        // Each heart rate series yields its own set of samples; merge them into one set
        val series =
            response.seriesDataSets.searchDataType(SeriesDataTypes.HEART_RATE)?.data?.stream()
                ?.appendWithInitialSet<Set<HRSampleS>, SeriesData> { series ->
                    series.values.stream().appendWithInitialSet<HRSampleS, SeriesValue> { HRSampleS(it.longValue, it.time.toEpochMilli())}
                }?.reduceOrNull { acc, value -> acc.union(value) } ?: emptySet()


        // Each aggregate field is null when its data type is missing from the statistics list or
        // the statistic itself is null. Heart rate values are read as longs and the HRV average as
        // a double.
        sleepDataPayloads.add(
            SleepData(
                startTime.toEpochMilli(),
                endTime.toEpochMilli(),
                spo2Data,
                series,
                hrvData,
                sleepStagesData,
                aggregationResponse.statisticalDataList.searchDataType(SampleDataTypes.HEART_RATE)?.run {avg?.longValue},
                aggregationResponse.statisticalDataList.searchDataType(SampleDataTypes.HEART_RATE)?.run {min?.longValue},
                aggregationResponse.statisticalDataList.searchDataType(SampleDataTypes.HEART_RATE)?.run {max?.longValue},
                aggregationResponse.statisticalDataList.searchDataType(SampleDataTypes.HRV_RMSSD)?.run {avg?.doubleValue},
                breathData = respiratoryRateData

            )
        )
    }

    /**
     * Public entry point. The callback defaults to a no-op, and it is reached only if every read
     * finishes without throwing.
     */
    fun getSleepData(
        startDate: Date,
        endDate: Date,
        callback: (Boolean) -> Unit = {}
    ) {
        // Clearing first keeps records from an earlier call out of this call's JSON.
        sleepDataPayloads.clear()

        // This first request asks only for sleep session intervals, with the Date bounds converted
        // to Instants.
        val builder = ReadDataRequest.builder().addIntervalReadSpecIfPermissionsIncluded(
            IntervalReadSpec.builder(IntervalDataTypes.SLEEP_SESSION).build(),
            givenPermissions
        ).setTimeSpec(TimeSpec.builder().setStartTime(startDate.toInstant())
            .setEndTime(endDate.toInstant()).build()).build()


        // Each session triggers two more blocking reads, so n sessions cost 1 + 2n store calls.
        // When no sessions are found, the set stays empty and Gson serializes it as [].
        store.healthDataStore.readData(builder).get().intervalDataSets
            .searchDataType(IntervalDataTypes.SLEEP_SESSION)
            ?.data?.stream()
            ?.forEach { event ->
                getSleepSessionData(
                    event.startTime,
                    event.endTime
                )
            }

        sleepData = gson.toJson(sleepDataPayloads)

        // Stays true unless postData throws.
        var posted = true
        try {
            HealthStoreManager.postData(sleepData, "sleep", uniqueId, devId)
        } catch (e: Exception) {
            // If the exception has no message, Kotlin's toString on a null value logs the text
            // null.
            Log.e("SleepDataGetter", e.message.toString())
            posted = false
        }

        // Reached whether or not posting succeeded; the flag reports whether posting succeeded.
        callback(posted)
    }
}
