/*
 * Reads Google Fit sessions recorded by any app between two dates for the last signed-in account,
 * turns each session into an ActivityData record, and sends the batch as JSON through
 * GoogleFit.postDataAndReport. getActivityData builds a SessionReadRequest, adds each activity
 * data type through GoogleFit.maybeRead, and reads it on a one-thread executor. The success
 * listener clears the shared payload set, fills it with one record per session, serializes it into
 * activityData and posts it. The completion callback is called once on each path: false for no
 * account or a failed read, otherwise by postDataAndReport. It runs on the executor thread, not
 * the caller's.
 */
package co.dalnorex.terra.googlefit.getters

import android.content.Context
import android.util.Log
import co.dalnorex.terra.appendWithInitialList
import co.dalnorex.terra.googlefit.GoogleFit
import co.dalnorex.terra.googlefit.enums.GoogleFitPermissions
import co.dalnorex.terra.googlefit.models.ActivityData
import co.dalnorex.terra.googlefit.models.CadenceSample
import co.dalnorex.terra.googlefit.models.DistanceSample
import co.dalnorex.terra.googlefit.models.HRSample
import co.dalnorex.terra.googlefit.models.LocationSample
import co.dalnorex.terra.googlefit.models.PowerSample
import co.dalnorex.terra.googlefit.models.RevolutionsSample
import co.dalnorex.terra.googlefit.models.Source
import co.dalnorex.terra.googlefit.models.Spo2Sample
import co.dalnorex.terra.googlefit.models.SpeedSample
import co.dalnorex.terra.googlefit.models.StepCadenceSample
import co.dalnorex.terra.googlefit.models.WorkoutExercise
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

/**
 * devId and userId are used only when posting. grantedPermissions goes to GoogleFit.maybeRead with
 * each data type, so the request depends on what the user has granted.
 */
class Activity(private val devId: String, private val userId: String, private val context: Context, private val grantedPermissions: Set<DataType>) {
    companion object {}

    /**
     * These are the data types handed to GoogleFit.maybeRead one by one when a request is built.
     */
    private val dTypes = GoogleFitPermissions.ACTIVITY.permissions
    private val gson = Gson()
    /**
     * Holds the JSON of the last successful read. It is assigned only on the success path, so it
     * stays empty until a read succeeds.
     */
    private var activityData: String = ""
    /**
     * Cleared when a read succeeds, so each post carries only the sessions of its own call.
     */
    private val activityDataPayload: MutableSet<ActivityData> = mutableSetOf()


    /**
     * Returns at once; the result arrives later through completion. Both dates are cut to whole
     * epoch seconds, so 12:00:00.900 becomes 12:00:00 and the last fraction of a second at either
     * end is outside the window.
     */
    fun getActivityData(startTime: Date, endTime: Date, completion: (success: Boolean) -> Unit) {

        // With no signed-in account, no request is sent. completion(false) is called and the
        // return leaves getActivityData, not just the run block.
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: run {
            Log.e("ActivityDataGetterGoogleFit", "No logged in account found")
            completion(false)
            return
        }

        // The builder is a var because each maybeRead call below returns the builder used for the
        // next step.
        var readRequest = SessionReadRequest.Builder()
            .enableServerQueries()
            .readSessionsFromAllApps()
            .includeActivitySessions()
            .setTimeInterval(startTime.toInstant().epochSecond, endTime.toInstant().epochSecond, TimeUnit.SECONDS)

        // Called once for each type in dTypes, in enum order, with the granted set. The final
        // builder is the one returned by the last call.
        dTypes.forEach {
            readRequest = GoogleFit.maybeRead(readRequest, it, grantedPermissions)
        }

        // The build happens only after every data type has been passed through maybeRead. Building
        // earlier would leave later types out of the request.
        val read = readRequest.build()
        // Each call makes its own single-thread pool, so the listeners below, the JSON building
        // and the post run off the calling thread.
        val executor = Executors.newFixedThreadPool(1)

        // shutdown() runs first but does not stop the listener already running. It only lets the
        // pool's thread end once this task is done.
        Fitness.getSessionsClient(context, account).readSession(read).addOnSuccessListener(executor) {
            executor.shutdown()
            activityDataPayload.clear()

            // Each session gives one ActivityData, and getDataSet(session) supplies the data sets
            // searched for every field. A session with no points of a type gets null for single
            // values (activityType, basalEnergyBurned, totalBurnedEnergy) and 0 for totalSteps,
            // since sumOf over no points is 0.
            it.sessions.forEach { session ->

                val dataSet = it.getDataSet(session)

                // For single values, only the first matching point is used. totalSteps adds every
                // step delta, so deltas of 120 and 80 give 200. Optional fields pass through
                // takeIf { isSet }, which maps an unset value to null before it is read. Sample
                // times are in milliseconds: cadence, power, location and speed use the point's
                // end time, and heart rate, step cadence and SpO2 use getTimestamp.
                activityDataPayload.add(
                    ActivityData(
                        activityStartTime = session.getStartTime(TimeUnit.MILLISECONDS),
                        activityEndTime = session.getEndTime(TimeUnit.MILLISECONDS),

                        activityType = GoogleFit.searchDataType(dataSet, DataType.TYPE_ACTIVITY_SEGMENT).firstOrNull()?.getValue(Field.FIELD_ACTIVITY)?.asInt(),

                        uid = session.identifier,
                        activityName = session.description,
                        sourceAppName = session.appPackageName,

                        source = dataSet.stream().appendWithInitialList { data ->
                            Source(
                                device = data.dataSource.device.toString(),
                                appName = data.dataSource.appPackageName.toString()
                            )
                        },

                        basalEnergyBurned = GoogleFit.searchDataType(dataSet, DataType.TYPE_BASAL_METABOLIC_RATE).firstOrNull()?.getValue(Field.FIELD_CALORIES)?.asFloat(),

                        totalBurnedEnergy = GoogleFit.searchDataType(dataSet, DataType.TYPE_CALORIES_EXPENDED).firstOrNull()?.getValue(Field.FIELD_CALORIES)?.asFloat(),

                        cycleData = GoogleFit.searchDataType(dataSet, DataType.TYPE_CYCLING_PEDALING_CADENCE).stream().appendWithInitialList { data ->
                            CadenceSample(
                                rpm = data.getValue(Field.FIELD_RPM).asFloat(),
                                timestamp = data.getEndTime(TimeUnit.MILLISECONDS)
                            )
                        },

                        pedalRotationData = GoogleFit.searchDataType(dataSet, DataType.TYPE_CYCLING_PEDALING_CUMULATIVE).stream().appendWithInitialList { data ->
                            RevolutionsSample(
                                revolutions = data.getValue(Field.FIELD_REVOLUTIONS).asInt(),
                                startTime = data.getStartTime(TimeUnit.MILLISECONDS),
                                endTime = data.getEndTime(TimeUnit.MILLISECONDS)
                            )
                        },

                        powerData = GoogleFit.searchDataType(dataSet, DataType.TYPE_POWER_SAMPLE).stream().appendWithInitialList { data ->
                            PowerSample(
                                watts = data.getValue(Field.FIELD_WATTS).asFloat(),
                                timestamp = data.getEndTime(TimeUnit.MILLISECONDS)
                            )
                        },

                        stepsCadenceData = GoogleFit.searchDataType(dataSet, DataType.TYPE_STEP_COUNT_CADENCE).stream().appendWithInitialList { data ->
                            StepCadenceSample(
                                rpm = data.getValue(Field.FIELD_RPM).asFloat(),
                                timestamp = data.getTimestamp(TimeUnit.MILLISECONDS)
                            )
                        },

                        totalSteps = GoogleFit.searchDataType(dataSet, DataType.TYPE_STEP_COUNT_DELTA).sumOf { data -> data.getValue(Field.FIELD_STEPS).asInt() },

                        workoutData = GoogleFit.searchDataType(dataSet, DataType.TYPE_WORKOUT_EXERCISE).stream().appendWithInitialList { data ->
                            WorkoutExercise(
                                workoutExercise = data.getValue(Field.FIELD_EXERCISE).asInt(),
                                workoutRepCount = data.getValue(Field.FIELD_REPETITIONS).takeIf { v -> v.isSet }?.asInt(),
                                workoutResistanceType = data.getValue(Field.FIELD_RESISTANCE_TYPE).takeIf { v -> v.isSet }?.asInt(),
                                workoutResistance = data.getValue(Field.FIELD_RESISTANCE).takeIf { v -> v.isSet }?.asFloat(),
                                workoutDuration = data.getValue(Field.FIELD_DURATION).takeIf { v -> v.isSet }?.asInt()
                            )
                        },

                        heartRateData = GoogleFit.searchDataType(dataSet, DataType.TYPE_HEART_RATE_BPM).stream().appendWithInitialList { data ->
                            HRSample(
                                bpm = data.getValue(Field.FIELD_BPM).asFloat(),
                                timestamp = data.getTimestamp(TimeUnit.MILLISECONDS)
                            )
                        },

                        distanceData = GoogleFit.searchDataType(dataSet, DataType.TYPE_DISTANCE_DELTA).stream().appendWithInitialList { data ->
                            DistanceSample(
                                meters = data.getValue(Field.FIELD_DISTANCE).asFloat(),
                                startTime = data.getStartTime(TimeUnit.MILLISECONDS),
                                endTime = data.getEndTime(TimeUnit.MILLISECONDS)
                            )
                        },

                        locationData = GoogleFit.searchDataType(dataSet, DataType.TYPE_LOCATION_SAMPLE).stream().appendWithInitialList { data ->
                            LocationSample(
                                latitude = data.getValue(Field.FIELD_LATITUDE).asFloat(),
                                longitude = data.getValue(Field.FIELD_LONGITUDE).asFloat(),
                                accuracy = data.getValue(Field.FIELD_ACCURACY).takeIf { v -> v.isSet }?.asFloat(),
                                altitude = data.getValue(Field.FIELD_ALTITUDE).takeIf { v -> v.isSet }?.asFloat(),
                                timestamp = data.getEndTime(TimeUnit.MILLISECONDS)
                            )
                        },

                        speedData = GoogleFit.searchDataType(dataSet, DataType.TYPE_SPEED).stream().appendWithInitialList { data ->
                            SpeedSample(
                                speed = data.getValue(Field.FIELD_SPEED).asFloat(),
                                timestamp = data.getEndTime(TimeUnit.MILLISECONDS)
                            )
                        },

                        oxygenData = GoogleFit.searchDataType(dataSet, HealthDataTypes.TYPE_OXYGEN_SATURATION).stream().appendWithInitialList { data ->
                            Spo2Sample(
                                percentage = data.getValue(HealthFields.FIELD_OXYGEN_SATURATION).asFloat(),
                                timestamp = data.getTimestamp(TimeUnit.MILLISECONDS)
                            )
                        },

                        )
                )
            }

            // Only this call's sessions are serialized. True is reported once they are posted; a
            // failed post is logged and reported as false.
            activityData = gson.toJson(activityDataPayload)
            // postDataAndReport gets this class's log tag and "activity", so its log lines and
            // posted data match this getter.
            GoogleFit.postDataAndReport(activityData, "activity", userId, devId, "ActivityDataGetterGoogleFit", completion)

        }.addOnFailureListener {
            // Shutting down here as well lets the pool's thread end when the read fails. No
            // payload is built and nothing is posted.
            executor.shutdown()
            // A null message is logged as the text "null", because toString is called on the
            // nullable value.
            Log.e("ActivityDataGetterGoogleFit", it.message.toString())
            completion(false)
        }
    }
}
