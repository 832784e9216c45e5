/*
 * Reads Google Fit history for body metrics over a date range, split into one-day buckets, and
 * turns each bucket into a BodyData record, then serializes the records with Gson and posts them.
 * getBodyData builds the read request by offering each type of the BODY permission group to
 * GoogleFit.maybeRead along with the granted types, then gets a history client for the last
 * signed-in account. The success listener runs on a single-thread executor shared by every
 * instance. It refills bodyDataPayload, stores the JSON in bodyData and hands it to
 * GoogleFit.postDataAndReport together with completion. Completion gets false directly when no
 * account is signed in or the read fails.
 */
package co.dalnorex.terra.googlefit.getters

import android.content.Context
import android.util.Log
import co.dalnorex.terra.appendWithInitialList
import co.dalnorex.terra.average
import co.dalnorex.terra.googlefit.GoogleFit
import co.dalnorex.terra.googlefit.enums.GoogleFitPermissions
import co.dalnorex.terra.googlefit.models.BodyData
import co.dalnorex.terra.googlefit.models.GlucoseSample
import co.dalnorex.terra.googlefit.models.Source
import co.dalnorex.terra.googlefit.models.Spo2Sample
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.data.HealthFields
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.gson.Gson
import java.time.ZoneId
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * grantedPermissions is passed to GoogleFit.maybeRead with each body type; devId and userId are
 * used only when posting.
 */
class Body(private val devId: String, private val userId: String, private val context: Context, private val grantedPermissions: Set<DataType>) {

    /**
     * Each of these types is offered to the request in order, so the read covers at most this
     * group.
     */
    private val dTypes: Array<DataType> = GoogleFitPermissions.BODY.permissions

    private val gson: Gson = Gson()
    /**
     * Holds the JSON of the most recent successful read; each success overwrites it before
     * posting.
     */
    private var bodyData: String = ""
    /**
     * Only this class adds to this set. It is cleared when a read succeeds, so each call
     * serializes and posts only the buckets of its own range.
     */
    private val bodyDataPayload: MutableSet<BodyData> = mutableSetOf()

    /**
     * Returns at once; the result arrives asynchronously through completion, which defaults to
     * doing nothing.
     */
    fun getBodyData(
        startTime: Date,
        endTime: Date,
        completion: (success: Boolean) -> Unit = {}
    ) {
        // The offset is taken at startTime only and applied to both ends. For example, at UTC+2 it
        // is 7200, so a start at epoch second 1,000,000 is sent as 992,800. If the range crosses a
        // daylight-saving change, the end is shifted by the start's offset.
        val offsetInSeconds =
            startTime.toInstant().atZone(ZoneId.systemDefault()).offset.totalSeconds

        // The range is shifted back by the local UTC offset
        var request = DataReadRequest.Builder().enableServerQueries()
            .setTimeRange(
                startTime.toInstant().epochSecond - offsetInSeconds,
                endTime.toInstant().epochSecond - offsetInSeconds,
                TimeUnit.SECONDS
            )
            .bucketByTime(1, TimeUnit.DAYS)

        // The loop reassigns request because maybeRead returns the builder to continue with.
        for (type in dTypes) {
            request = GoogleFit.maybeRead(request, type, grantedPermissions)
        }

        // Null when no Google account has signed in, which stops the read below.
        val historyClient = GoogleSignIn.getLastSignedInAccount(context)?.let {
            Fitness.getHistoryClient(
                context,
                it
            )
        }

        // Fails early without querying, so the payload and bodyData keep their previous values.
        if (historyClient === null) {
            Log.e("BodyDataGetterGoogleFit", "No logged in account found")
            completion(false)
            return
        }

        // The listener runs on a shared single-thread executor, not the calling thread. Completion,
        // the bodyData write and postData all happen there.
        historyClient.readData(request.build())
            .addOnSuccessListener(listenerExecutor) { dataReadResponse: DataReadResponse ->
                bodyDataPayload.clear()
                // Produces one BodyData per daily bucket. The single-value metrics take the last
                // matching sample of the day via lastOrNull, so a day without samples gets null
                // there rather than an error.
                dataReadResponse.buckets.forEach { bucket ->
                    val dataSets = bucket.dataSets

                    bodyDataPayload.add(
                        BodyData(
                            startTime = bucket.getStartTime(TimeUnit.MILLISECONDS),
                            endTime = bucket.getEndTime(TimeUnit.MILLISECONDS),
                            sources = dataSets.stream().appendWithInitialList {
                                // One Source per data set in the bucket, built from the device and
                                // app package of its data source.
                                Source(
                                    it.dataSource.device.toString(),
                                    it.dataSource.appPackageName.toString()
                                )
                            },
                            vo2_max = GoogleFit.searchDataType(dataSets, HealthDataTypes.TYPE_OXYGEN_SATURATION)
                                .stream().appendWithInitialList {
                                    // vo2_max is filled with one Spo2Sample per oxygen saturation
                                    // point, keeping the value and its timestamp in milliseconds.
                                    Spo2Sample(
                                        it.getValue(HealthFields.FIELD_OXYGEN_SATURATION)
                                            .asFloat(),
                                        it.getTimestamp(TimeUnit.MILLISECONDS)
                                    )
                                },
                            bmr_calories = GoogleFit.searchDataType(dataSets, DataType.TYPE_BASAL_METABOLIC_RATE)
                                .lastOrNull()
                                ?.getValue(Field.FIELD_CALORIES)
                                ?.asFloat(),
                            blood_glucose = GoogleFit.searchDataType(dataSets, HealthDataTypes.TYPE_BLOOD_GLUCOSE)
                                .stream().appendWithInitialList {
                                    // Every blood glucose point of the bucket becomes a
                                    // GlucoseSample, not just the last one. Heart rate below is
                                    // instead averaged over the day's samples.
                                    GlucoseSample(
                                        it.getValue(HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL)
                                            .asFloat(),
                                        it.getTimestamp(TimeUnit.MILLISECONDS)
                                    )
                                },
                            height = GoogleFit.searchDataType(dataSets, DataType.TYPE_HEIGHT)
                                .lastOrNull()
                                ?.getValue(Field.FIELD_HEIGHT)
                                ?.asFloat(),
                            avg_hr_bpm = GoogleFit.searchDataType(dataSets, DataType.TYPE_HEART_RATE_BPM)
                                .average { sample -> sample.getValue(Field.FIELD_BPM).asFloat() }
                                ?.toFloat(),
                            bf_pct = GoogleFit.searchDataType(dataSets, DataType.TYPE_BODY_FAT_PERCENTAGE)
                                .lastOrNull()
                                ?.getValue(Field.FIELD_PERCENTAGE)
                                ?.asFloat(),
                            hydration = GoogleFit.searchDataType(dataSets, DataType.TYPE_HYDRATION)
                                .lastOrNull()
                                ?.getValue(Field.FIELD_VOLUME)
                                ?.asFloat(),
                            weight_kg = GoogleFit.searchDataType(dataSets, DataType.TYPE_WEIGHT)
                                .lastOrNull()
                                ?.getValue(Field.FIELD_WEIGHT)
                                ?.asFloat(),
                            body_temp_celsius = GoogleFit.searchDataType(dataSets, HealthDataTypes.TYPE_BODY_TEMPERATURE)
                                .lastOrNull()
                                ?.getValue(HealthFields.FIELD_BODY_TEMPERATURE)
                                ?.asFloat(),
                            systolic_bp = GoogleFit.searchDataType(dataSets, HealthDataTypes.TYPE_BLOOD_PRESSURE)
                                .lastOrNull()
                                ?.getValue(HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC)
                                ?.asFloat(),
                            diastolic_bp = GoogleFit.searchDataType(dataSets, HealthDataTypes.TYPE_BLOOD_PRESSURE)
                                .lastOrNull()
                                ?.getValue(HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC)
                                ?.asFloat()
                        )
                    )
                }
                // Success is reported once every bucket is collected and posted; a failed post is
                // logged and reported as false.
                bodyData = gson.toJson(bodyDataPayload)
                // bodyData is serialized from the whole set only after all buckets are added, so
                // one post carries the entire range.
                GoogleFit.postDataAndReport(bodyData, "body", userId, devId, "BodyDataGetterGoogleFit", completion)
            }
            .addOnFailureListener { exception ->
                Log.e("ActivityDataGetterGoogleFit", exception.message.toString())
                // This listener has no executor argument, so it runs on the Task's default
                // main-thread executor rather than on listenerExecutor.
                completion(false)
            }
    }

    companion object {
        /**
         * Having one thread means success listeners from all Body instances run one at a time, so
         * two reads never fill the payload at the same moment.
         */
        private val listenerExecutor = Executors.newSingleThreadExecutor()
    }
}
