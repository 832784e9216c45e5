package co.dalnorex.terra.googlefit.getters

import android.content.Context
import android.util.Log
import co.dalnorex.terra.appendWithInitialList
import co.dalnorex.terra.average
import co.dalnorex.terra.googlefit.GoogleFit.Companion.maybeRead
import co.dalnorex.terra.googlefit.GoogleFit.Companion.postDataAndReport
import co.dalnorex.terra.googlefit.GoogleFit.Companion.searchDataType
import co.dalnorex.terra.googlefit.enums.GoogleFitPermissions
import co.dalnorex.terra.googlefit.models.DailyData
import co.dalnorex.terra.googlefit.models.HRSample
import co.dalnorex.terra.googlefit.models.Source
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.gson.Gson
import java.time.ZoneId
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Reads daily Google Fit summaries for the signed-in account, turns each day bucket into a
 * DailyData record and posts the records as one JSON array; devId and userId are only handed on to
 * the post.
 */
class Daily(
    private val devId: String,
    private val userId: String,
    private val context: Context,
    private val grantedPermissions: Set<DataType>
) {
    /**
     * Every data type in the daily permission group goes through maybeRead together with
     * grantedPermissions while the read request is being built.
     */
    private val dTypes = GoogleFitPermissions.DAILY.permissions

    private val gson = Gson()

    private var dailyData = ""

    fun getDailyData(startDate: Date, endDate: Date, completion: (success: Boolean) -> Unit = {}) {
        var thatEndDate = endDate

        if (startDate == endDate) {
            // if the start date is the same as the end date, query a range of 24 hrs by default
            val oneDayFromStart = startDate.toInstant().plusMillis(1000 * 60 * 60 * 24)

            thatEndDate = Date.from(oneDayFromStart)
        }


        // The offset is taken for startDate's instant in the device time zone, so a range that
        // crosses a daylight-saving change still uses the start date's offset for both ends.
        val zoneId = startDate.toInstant().atZone(ZoneId.systemDefault())
        // With a zone at UTC+2 the offset is 7200, so both ends of the requested range move two
        // hours earlier than the given instants.
        val offsetInSeconds = zoneId.offset.totalSeconds

        val readRequest = DataReadRequest.Builder()
            .enableServerQueries()
            .setTimeRange(
                startDate.toInstant().epochSecond - offsetInSeconds,
                thatEndDate.toInstant().epochSecond - offsetInSeconds,
                TimeUnit.SECONDS
            )
            .bucketByTime(1, TimeUnit.DAYS)
            .apply {
                for (t in dTypes) {
                    maybeRead(this, t, grantedPermissions)
                }
            }
            .build()


        // Holds one DailyData per bucket returned by the read.
        val summaries = mutableSetOf<DailyData>()

        val account = GoogleSignIn.getLastSignedInAccount(context)

        // Without a signed-in account no request is made and the caller gets false at once.
        if (account == null) {
            Log.e("DailyDataGetterGoogleFit", "No logged in account found")
            completion(false)

            return
        }

        // Both listeners run on this single thread and shut it down first; shutdown still lets the
        // running listener finish.
        val executor = Executors.newSingleThreadExecutor()

        Fitness.getHistoryClient(context, account)
            .readData(readRequest)
            .addOnSuccessListener(executor) { response ->
                executor.shutdown()
                // bucketByTime(1, DAYS) gives one bucket per day of the range, so a 24-hour range
                // usually gives a single record.
                for (bucket in response.buckets) {
                    val dataSets = bucket.dataSets

                    val startTime = bucket.getStartTime(TimeUnit.MILLISECONDS)
                    val endTime = bucket.getEndTime(TimeUnit.MILLISECONDS)

                    // Each data set in the bucket adds one source, made from its device and app
                    // package as strings.
                    val sources: List<Source> = dataSets.map { Source(it.dataSource.device.toString(), it.dataSource.appPackageName.toString()) }

                    // Only the first basal metabolic rate point is used; the value stays null when
                    // the bucket has none.
                    val bmrData = searchDataType(dataSets, DataType.TYPE_BASAL_METABOLIC_RATE).firstOrNull()
                    val caloriesBMR = bmrData?.getValue(Field.FIELD_CALORIES)?.asFloat()

                    // Step deltas are added up and start at zero, so a day with points of 120 and
                    // 300 steps gives 420, and a day with none gives 0.
                    val stepsData = searchDataType(dataSets, DataType.TYPE_STEP_COUNT_DELTA).fold(0) { acc, dp ->
                        acc + dp.getValue(Field.FIELD_STEPS).asInt()
                    }

                    // Each heart rate point becomes a sample of its bpm and its timestamp in
                    // milliseconds.
                    val heartRateSamples: List<HRSample> = searchDataType(dataSets, DataType.TYPE_HEART_RATE_BPM).stream().appendWithInitialList {
                        HRSample(it.getValue(Field.FIELD_BPM).asFloat(), it.getTimestamp(TimeUnit.MILLISECONDS))
                    }

                    // hrMin and hrMax are null on a day with no heart rate points, not zero.
                    val hrMin = searchDataType(dataSets, DataType.TYPE_HEART_RATE_BPM).minOfOrNull { dp ->
                        val bpm = dp.getValue(Field.FIELD_BPM).asFloat()

                        bpm
                    }

                    val hrAvg = searchDataType(dataSets, DataType.TYPE_HEART_RATE_BPM).average { dp ->
                        val bpm = dp.getValue(Field.FIELD_BPM).asFloat()

                        bpm
                    }?.toFloat()

                    val hrMax = searchDataType(dataSets, DataType.TYPE_HEART_RATE_BPM).maxOfOrNull { dp ->
                        val bpm = dp.getValue(Field.FIELD_BPM).asFloat()

                        bpm
                    }

                    // The activity duration is read from the first activity summary point only.
                    val activeDuration = searchDataType(dataSets, DataType.AGGREGATE_ACTIVITY_SUMMARY).firstOrNull()?.getValue(Field.FIELD_DURATION)?.asInt()

                    // Distances are summed as doubles and then narrowed to Float; no points gives
                    // 0.
                    val distance = searchDataType(dataSets, DataType.TYPE_DISTANCE_DELTA).sumOf { dp ->
                        dp.getValue(Field.FIELD_DISTANCE).asFloat().toDouble()
                    }.toFloat()

                    // Only location samples whose altitude field is set are averaged, so points
                    // without altitude do not pull the result toward zero.
                    val distanceFromFloorCount = searchDataType(dataSets, DataType.TYPE_LOCATION_SAMPLE).filter { it.getValue(Field.FIELD_ALTITUDE).isSet }.average { dp ->
                        val altitude = dp.getValue(Field.FIELD_ALTITUDE).asFloat()

                        altitude
                    }?.toFloat()

                    val caloriesActive = searchDataType(dataSets, DataType.AGGREGATE_CALORIES_EXPENDED).firstOrNull()?.getValue(Field.FIELD_CALORIES)?.asFloat()

                    summaries.add(DailyData(
                        sources,
                        offsetInSeconds,
                        startTime,
                        endTime,
                        heartRateSamples,
                        caloriesActive,
                        caloriesBMR,
                        steps = stepsData,
                        hr_min_bpm = hrMin,
                        hr_avg_bpm = hrAvg,
                        hr_max_bpm = hrMax,
                        activeDurationSeconds = activeDuration,
                        distanceMeters = distance,
                        distanceFromFloorCount = distanceFromFloorCount,
                    ))
                }

                // dailyData keeps only the JSON from the latest successful read. True is reported
                // once it is posted; a failed post is logged and reported as false.
                dailyData = gson.toJson(summaries)
                // The JSON is posted under the "daily" kind, and completion is passed on so the
                // post reports the result.
                postDataAndReport(dailyData, "daily", userId, devId, "DailyDataGetterGoogleFit", completion)
            }
            .addOnFailureListener {
                executor.shutdown()
                // A failed read logs the error message and reports false without posting anything.
                Log.e("ActivityDataGetterGoogleFit", it.message.toString())
                completion(false)
            }
    }

    companion object
}
