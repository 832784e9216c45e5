/*
 * Builds one health summary per day over a date range and posts the whole batch as JSON.
 * getDailyData cuts the range into day windows with store.strideDay. For each window it sends two
 * requests to the store's health data API: a raw read of samples and heart-rate series, and an
 * aggregated read of totals and min/avg/max statistics. Both requests include only the types that
 * the stored permissions cover. It blocks on each reply, maps the results into a DailyData, and
 * collects these in a set that is serialized with Gson and passed to HealthStoreManager.postData.
 * The set and the JSON string are instance fields, so every call on one instance reuses them.
 */
package co.dalnorex.terra.samsung.getters

import android.util.Log
import co.dalnorex.terra.appendWithInitialSet
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addCumulativeAggregationSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSampleReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addSeriesReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addStatisticalAggregationSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.searchDataType
import co.dalnorex.terra.samsung.models.DailyData
import com.google.android.libraries.healthdata.data.CumulativeAggregationSpec
import com.google.android.libraries.healthdata.data.IntervalDataTypes
import com.google.android.libraries.healthdata.data.ReadAggregatedDataRequest
import com.google.android.libraries.healthdata.data.ReadDataRequest
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.data.SampleReadSpec
import com.google.android.libraries.healthdata.data.SeriesDataTypes
import com.google.android.libraries.healthdata.data.SeriesReadSpec
import com.google.android.libraries.healthdata.data.StatisticalAggregationSpec
import com.google.android.libraries.healthdata.data.TimeSpec
import com.google.gson.Gson
import co.dalnorex.terra.samsung.models.HRSampleS
import co.dalnorex.terra.samsung.models.HRVSampleS
import co.dalnorex.terra.samsung.models.Spo2SampleS
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date

/**
 * devId and uniqueId are used only as arguments to postData, and grantedPermissions is fixed when
 * the instance is built.
 */
class Daily(
    private val store: HealthStoreManager,
    private val devId: String,
    private val uniqueId: String
) {
    private val gson = Gson()
    /**
     * Holds the JSON of the most recent call, and each call replaces it.
     */
    private var dailyData = ""
    /**
     * Read once at construction, so every request built later is filtered against this snapshot,
     * and a permission granted afterwards is not seen until a new Daily is created.
     */
    private val grantedPermissions = store.checkPermissionsAcquired()
    /**
     * Cleared at the start of each getDailyData call, so a post carries only the days of that
     * call.
     */
    private val dailyDataPayloads = mutableSetOf<DailyData>()
    /**
     * Runs synchronously and blocks the calling thread on every read, and the default callback
     * ignores the result. An exception from a read is outside the try below, so it leaves this
     * method without the callback being called.
     */
    fun getDailyData(startDate : Date, endDate : Date, callback: (Boolean) -> Unit = {}){
        this.dailyDataPayloads.clear()
        // Only an element equal to startDate takes the first branch below, and every other element
        // is placed by comparing it with endDate.
        val dates = store.strideDay(startDate, endDate)
        dates.forEach { date ->
            val startInstant : Instant
            val endInstant : Instant
            // The first date keeps its exact start time and runs to the next midnight, or to
            // endDate if that is earlier. For example, a start at 15:30 UTC gives a window from
            // 15:30 to 00:00 UTC.
            if (date == startDate){
                val time = date.toInstant()
                // 86400000 ms is 24 hours, and truncating an Instant to DAYS works in UTC, so this
                // gives the next UTC midnight.
                val newTime = Instant.ofEpochMilli(date.time + 86400000).truncatedTo(ChronoUnit.DAYS)
                startInstant = time
                // minOf keeps a range that ends on its first day inside endDate, so a start of
                // 15:30 and an end of 20:00 on the same day give a window from 15:30 to 20:00.
                endInstant = minOf(newTime, endDate.toInstant())
            }
            else if(date.time + 86400000 > endDate.time) {
                startInstant = date.toInstant().truncatedTo(ChronoUnit.DAYS)
                endInstant = endDate.toInstant()
            }
            else {
                // Middle days cover a full UTC day, from midnight to the next midnight.
                startInstant = date.toInstant().truncatedTo(ChronoUnit.DAYS)
                endInstant = Instant.ofEpochMilli(date.time + 86400000).truncatedTo(ChronoUnit.DAYS)
            }
            // Raw reads of SpO2, resting heart rate and HRV samples plus the heart-rate series. A
            // type whose permission is missing is left out, so its field below ends up empty or
            // null.
            val dataRequest = ReadDataRequest.builder()
                .addSampleReadSpecIfPermissionsIncluded(
                    dataRequest = SampleReadSpec.builder(SampleDataTypes.OXYGEN_SATURATION).build(),
                    grantedPermissions = grantedPermissions
                )
                .addSampleReadSpecIfPermissionsIncluded(
                    dataRequest = SampleReadSpec.builder(SampleDataTypes.RESTING_HEART_RATE).build(),
                    grantedPermissions = grantedPermissions
                )
                .addSeriesReadSpecIfPermissionsIncluded(
                    dataRequest = SeriesReadSpec.builder(SeriesDataTypes.HEART_RATE).build(),
                    grantedPermissions = grantedPermissions
                )
                .addSampleReadSpecIfPermissionsIncluded(
                    dataRequest = SampleReadSpec.builder(SampleDataTypes.HRV_RMSSD).build(),
                    grantedPermissions = grantedPermissions
                )
                .setTimeSpec(
                    TimeSpec
                        .builder()
                        .setStartTime(startInstant)
                        .setEndTime(endInstant)
                        .build()
                ).build()
            // Aggregated reads over the same window as dataRequest: cumulative totals for the
            // interval types, and statistics for heart rate and HRV.
            val dailyRequest = ReadAggregatedDataRequest.builder()
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.BASAL_ENERGY_BURNED).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.STEPS).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.ACTIVE_ENERGY_BURNED).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.ACTIVE_TIME).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.DISTANCE).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.FLOORS_CLIMBED).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.ELEVATION_GAINED).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.TOTAL_ENERGY_BURNED).build(),
                    grantedPermissions = grantedPermissions
                )
                .addCumulativeAggregationSpecIfPermissionsIncluded(
                    dataRequest = CumulativeAggregationSpec.builder(IntervalDataTypes.SWIMMING_STROKES).build(),
                    grantedPermissions = grantedPermissions
                )
                .addStatisticalAggregationSpecIfPermissionsIncluded(
                    dataRequest = StatisticalAggregationSpec.builder(SampleDataTypes.HEART_RATE).build(),
                    grantedPermissions = grantedPermissions
                )
                .addStatisticalAggregationSpecIfPermissionsIncluded(
                    dataRequest = StatisticalAggregationSpec.builder(SampleDataTypes.HRV_RMSSD).build(),
                    grantedPermissions = grantedPermissions
                )
                .setTimeSpec(
                    TimeSpec
                        .builder()
                        .setStartTime(startInstant)
                        .setEndTime(endInstant)
                        .build()
                ).build()
            // get() waits for each future to finish, and the two reads run one after the other for
            // every day.
            val response = store.healthDataStore.readData(dataRequest).get()
            val dailyResponse = store.healthDataStore.readAggregatedData(dailyRequest).get()
            // Each heart rate series yields its own sample set; merge them into one.
            val hrSamples = response.seriesDataSets.searchDataType(SeriesDataTypes.HEART_RATE)?.data?.stream()?.appendWithInitialSet {
                    // Each value becomes an HRSampleS of its long value and epoch-millisecond
                    // time. With no series at all, reduceOrNull yields null and the result falls
                    // back to an empty set.
                    hr -> hr.values.stream().appendWithInitialSet {
                    HRSampleS(it.longValue, it.time.toEpochMilli())
                }
            }?.reduceOrNull { samples, other -> samples union other } ?: emptySet()
            // Keeps the double value and the epoch-millisecond time, and a type that is absent
            // from the reply yields an empty set.
            val hrvSamples = response.sampleDataSets.searchDataType(SampleDataTypes.HRV_RMSSD)?.data?.stream()?.appendWithInitialSet {
                    sample -> HRVSampleS(sample.doubleValue, sample.time.toEpochMilli())
            } ?: emptySet()
            val oxygenSaturationSamples = response.sampleDataSets.searchDataType(SampleDataTypes.OXYGEN_SATURATION)?.data?.stream()?.appendWithInitialSet {
                    sample -> Spo2SampleS((sample.doubleValue), sample.time.toEpochMilli())
            } ?: emptySet()
            // The window bounds are stored as epoch milliseconds, so the first day's start keeps
            // its time of day, while the other days start at UTC midnight.
            val startTime = startInstant.toEpochMilli()
            val endTime = endInstant.toEpochMilli()
            // Only the first resting heart rate sample in the window is used, and the value is
            // null if there is none.
            val restingHeartRate = response.sampleDataSets.searchDataType(SampleDataTypes.RESTING_HEART_RATE)?.data?.firstOrNull()?.longValue
            // Every statistic and total is looked up by type and becomes null when that type was
            // not requested or not returned. Heart rate values are read as longs, while HRV,
            // energy, distance, elevation and floors are read as doubles.
            dailyDataPayloads.add(
                DailyData(
                    start_time = startTime,
                    end_time = endTime,
                    min_heart_rate = dailyResponse.statisticalDataList.searchDataType(SampleDataTypes.HEART_RATE)?.min?.longValue,
                    avg_heart_rate = dailyResponse.statisticalDataList.searchDataType(SampleDataTypes.HEART_RATE)?.avg?.longValue,
                    max_heart_rate = dailyResponse.statisticalDataList.searchDataType(SampleDataTypes.HEART_RATE)?.max?.longValue,
                    resting_heart_rate = restingHeartRate,
                    average_heart_rate_variability_rmssd = dailyResponse.statisticalDataList.searchDataType(SampleDataTypes.HRV_RMSSD)?.avg?.doubleValue,
                    hr_samples = hrSamples,
                    hrv_samples = hrvSamples,
                    oxygen_saturation_samples = oxygenSaturationSamples,
                    duration = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.ACTIVE_TIME)?.total?.longValue,
                    active_energy_burnt = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.ACTIVE_ENERGY_BURNED)?.total?.doubleValue,
                    basal_energy_burnt = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.BASAL_ENERGY_BURNED)?.total?.doubleValue,
                    distance = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.DISTANCE)?.total?.doubleValue,
                    elevation_gained = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.ELEVATION_GAINED)?.total?.doubleValue,
                    floors_climbed = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.FLOORS_CLIMBED)?.total?.doubleValue,
                    steps_count = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.STEPS)?.total?.longValue,
                    swimming_strokes_count = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.SWIMMING_STROKES)?.total?.longValue,
                    total_energy_burnt = dailyResponse.cumulativeDataList.searchDataType(IntervalDataTypes.TOTAL_ENERGY_BURNED)?.total?.doubleValue
                )
            )
        }
        // Serialization happens once after all days are built, so one post carries the whole
        // range, and an empty range gives an empty JSON array.
        dailyData = gson.toJson(dailyDataPayloads)
        try {
            // Posted under the "daily" label with this instance's uniqueId and devId, and any
            // exception thrown here is caught below.
            HealthStoreManager.postData(dailyData, "daily", this.uniqueId, this.devId)
        }
        catch (e: Exception){
            // A failed post is logged and reported to the callback as false.
            Log.e("DailyDataGetter", e.message.toString())
            // The return keeps the success callback below from running after a failure is
            // reported.
            callback(false)
            return
        }
        // The callback is passed true only when the post above succeeded.
        callback(true)
    }

    companion object
}
