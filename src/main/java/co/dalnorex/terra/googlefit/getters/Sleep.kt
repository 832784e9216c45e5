/*
 * Reads sleep sessions from Google Fit for a time window and turns each one, with its sleep
 * segments, heart rate and oxygen saturation points, into a SleepData entry. It then posts the
 * JSON of all entries through GoogleFit.postDataAndReport. getSleepData builds the session
 * request, offers each SLEEP data type to GoogleFit.maybeRead along with the granted permissions,
 * and sends the request with the last signed-in account. The success callback runs on a shared
 * single-thread executor, clears and refills this instance's payload set, then serializes it.
 * Completion gets false when no account exists or the read fails; otherwise it is handed on to the
 * post.
 */
package co.dalnorex.terra.googlefit.getters

import android.content.Context
import android.util.Log
import co.dalnorex.terra.appendWithInitialList
import co.dalnorex.terra.googlefit.GoogleFit
import co.dalnorex.terra.googlefit.enums.GoogleFitPermissions
import co.dalnorex.terra.googlefit.models.HRSample
import co.dalnorex.terra.googlefit.models.SleepData
import co.dalnorex.terra.googlefit.models.SleepSample
import co.dalnorex.terra.googlefit.models.Source
import co.dalnorex.terra.googlefit.models.Spo2Sample
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.data.HealthFields
import com.google.android.gms.fitness.request.SessionReadRequest
import com.google.gson.Gson
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class Sleep (
    private val devId: String,
    private val userId: String,
    private val context: Context,
    private val grantedPermissions: Set<DataType>
    ) {

    /**
     * Data types from the SLEEP permission group; each is offered to the request builder before
     * build is called.
     */
    private val dTypes: Array<DataType> = GoogleFitPermissions.SLEEP.permissions

    // SleepData payload
    private val gson = Gson()
    /**
     * Holds the last serialized payload and is overwritten on every successful read.
     */
    private var sleepData: String = ""
    /**
     * Rebuilt from scratch on each successful read; since it is a set, entries that are equal
     * under SleepData's equality appear only once.
     */
    private val sleepDataPayload: MutableSet<SleepData> = mutableSetOf()

    /**
     * Fetches Google Fit sleep API for the time period and uploads to Terra backend
     */
    fun getSleepData(startTime: Date, endTime: Date, completion: (Boolean) -> Unit = {})
    {
        // The interval is passed in whole seconds, so milliseconds are dropped: a start at
        // 10:00:00.750 is sent as 10:00:00.
        val requestBuilder =
            SessionReadRequest
                .Builder()
                .includeSleepSessions()
                .enableServerQueries()
                .readSessionsFromAllApps()
                .setTimeInterval(
                    startTime.toInstant().epochSecond,
                    endTime.toInstant().epochSecond,
                    TimeUnit.SECONDS
                )

        for (dType in dTypes) {
            GoogleFit.maybeRead(requestBuilder, dType, grantedPermissions)
        }

        val request = requestBuilder.build()
        // Without an account no request is sent; run is inline, so the return exits getSleepData
        // right after reporting false.
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: run {
            Log.e("SleepDataGetterGoogleFit", "No logged in account found")
            completion(false)
            return
        }

        Fitness.getSessionsClient(context, account)
            .readSession(request)
            .addOnSuccessListener(executor) { response ->
                sleepDataPayload.clear()
                // Builds one SleepData per session, using only the data sets the response ties to
                // that session.
                for (session in response.sessions) {
                    val dataSets = response.getDataSet(session)
                    val sessionStartTime = session.getStartTime(TimeUnit.MILLISECONDS)
                    val sessionEndTime = session.getEndTime(TimeUnit.MILLISECONDS)
                    val sessionId = session.identifier
                    val description = session.description
                    val sessionAppPkgName = session.appPackageName
                    val dataSources: List<Source> = dataSets.map {
                        // A null device or package name becomes the text "null" through Kotlin's
                        // nullable toString.
                        Source(it.dataSource.device.toString(), it.dataSource.appPackageName.toString())
                    }

                    // Sleep segments
                    val steps = GoogleFit.searchDataType(dataSets, DataType.TYPE_SLEEP_SEGMENT).stream().appendWithInitialList {
                        // Pairs the segment type as an int with the point's start and timestamp,
                        // both in milliseconds to match the session times.
                        SleepSample(
                            it.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt(),
                            it.getStartTime(TimeUnit.MILLISECONDS),
                            it.getTimestamp(TimeUnit.MILLISECONDS),
                        )
                    }

                    // Heart rate
                    val heartRate = GoogleFit.searchDataType(dataSets, DataType.TYPE_HEART_RATE_BPM).stream().appendWithInitialList {
                        HRSample(
                            it.getValue(Field.FIELD_BPM).asFloat(),
                            it.getTimestamp(TimeUnit.MILLISECONDS)
                        )
                    }

                    // SPO2
                    val spo2 = GoogleFit.searchDataType(dataSets, HealthDataTypes.TYPE_OXYGEN_SATURATION).stream().appendWithInitialList {
                        Spo2Sample(
                            it.getValue(HealthFields.FIELD_OXYGEN_SATURATION).asFloat(),
                            it.getTimestamp(TimeUnit.MILLISECONDS)
                        )
                    }

                    sleepDataPayload.add(
                        SleepData(
                            sessionId,
                            description,
                            sessionAppPkgName,
                            dataSources,
                            sessionStartTime,
                            sessionEndTime,
                            spo2,
                            steps,
                            heartRate,
                        )
                    )
                }
                // Completion reports true once the payload is serialized and posted; a failed post
                // is logged and reported as false.
                sleepData = gson.toJson(sleepDataPayload)
                GoogleFit.postDataAndReport(
                    data = sleepData,
                    type = "sleep",
                    userId = userId,
                    devId = devId,
                    tag = "SleepDataGetterGoogleFit",
                    completion = completion
                )
            }
            .addOnFailureListener {
                Log.e("ActivityDataGetterGoogleFit", it.message.toString())
                completion(false)
            }
    }

    companion object {
        /**
         * Shared by every Sleep instance, so success callbacks run one at a time; a second read on
         * the same instance cannot clear sleepDataPayload while another callback is still filling
         * it.
         */
        private val executor = Executors.newFixedThreadPool(1)
    }
}
