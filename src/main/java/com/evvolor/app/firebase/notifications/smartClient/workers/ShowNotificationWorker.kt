/*
 * Decides whether a smart-client notification is shown, shows it if so, and reports that decision
 * to the server. Every per-check display flag in the input must allow display; the input is then
 * copied into a Bundle and handed to FcmMessageHandler. Either way, a JSON decision record is
 * built from the same input and sent inside a SmartClientUpdate. A failed send is passed to
 * RequestsSaver, and once the update is built the job returns success whether or not the send
 * worked.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.evvolor.activityrecognition.dailyActivity.ActivitiesUtils
import com.evvolor.app.firebase.notifications.handlers.FcmMessageHandler
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.AccessTokenExpiredManager
import com.evvolor.core.api.request.RequestsSaver
import com.evvolor.notifications.api.NotificationRequest.SmartClientUpdate
import com.evvolor.core.utils.Utils
import com.evvolor.encryption.DataConverter
import com.evvolor.logger.Logger
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class ShowNotificationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        Log.d("ShowNotificationWorker", "doWork()")

        val displayNotification = shouldDisplayData()
        val smartClientTags = inputData.getString("sc_tags")

        if (displayNotification) {
            val bundle = Bundle()
            loadWithInputData(bundle)
            // The handler gets display=true and the tags, which loadWithInputData does not copy.
            bundle.putBoolean("display", true)
            bundle.putString("sc_tags", smartClientTags)

            FcmMessageHandler.handle(applicationContext, bundle)
        }

        val additionalFunctionalityJson = JSONObject(inputData.getString("additional_functionality"))
        val decision = createDecision(displayNotification)
        val scNotificationType = additionalFunctionalityJson.optInt("sc_notification_type")
        // The id input must be present and hold a decimal integer, or the worker throws here
        // before anything is sent.
        val updateObject = SmartClientUpdate(
            scNotificationType,
            Integer.parseInt(inputData.getString("id")!!),
            smartClientTags,
            decision.toString(),
        )

        try {
            val apiResponse = AccessTokenExpiredManager<JSONObject>().execute(updateObject, true)
            val ans = apiResponse.body()

            // The response body is encrypted with the user's two ids before it reaches the log.
            val encrypted =
                DataConverter.encryptEvvolor2(
                    UserEvvolor.getInstance().id,
                    UserEvvolor.getInstance().userId,
                    ans.toString()
                )

            Logger.d("ShowNotificationWorker", encrypted)
        } catch (e: Exception) {
            // Any exception raised in the try block lands here, and the same update object is then
            // handed to RequestsSaver.
            Logger.e("ShowNotificationWorker", "sending SmartClientUpdate Api failed", e)
            // Save request on failure
            RequestsSaver.add(updateObject)
        }

        Log.d("ShowNotificationWorker", "finishWork()")
        return Result.success()
    }

    /**
     * A flag that is absent counts as true, so input with none of these keys is displayed. A
     * single explicit false, such as display.med=false, blocks display.
     */
    private fun shouldDisplayData(): Boolean {
        return listOf(
            "display.dex",
            "display.hwlc",
            "display.drvc",
            "display.actc",
            "display.busyc",
            "display.med",
            "display.pah_proms"
        ).all { key -> inputData.getBoolean(key, true) }
    }

    /**
     * String fields that are missing go in as null. Int fields use the listed defaults, so
     * server_id is -1 when absent, and the two flags default to false.
     */
    private fun loadWithInputData(bundle: Bundle) {
        val fieldsDefinedNames =
            setOf(
                "body", "title", "timestamp", "token", "id", "interaction_id",
                "additional_functionality", "reported_for", "MEDICATIONS_DATA"
            )

        val fieldsNotDefined = setOf<Pair<String, Int>>(
            "medication_id" to 0,
            "tier_id" to 0,
            "schedule_type" to 0,
            "server_id" to -1,
            "meal_type" to -1
        )

        val fieldsNotDefinedAsBoolean =
            setOf("show_dosage_update", "is_maintenance_reminder")

        for (name in fieldsDefinedNames) {
            bundle.putString(name, inputData.getString(name))
        }

        for ((name, defaultValue) in fieldsNotDefined) {
            bundle.putInt(name, inputData.getInt(name, defaultValue))
        }

        for (name in fieldsNotDefinedAsBoolean) {
            bundle.putBoolean(name, inputData.getBoolean(name, false))
        }

        // Special case for the "options" array
        bundle.putStringArray("options", inputData.getStringArray("options"))
    }

    private fun createDecision(notification_displayed: Boolean): JSONObject {
        val decision = JSONObject()

        loadDecisionWithInputData(decision, notification_displayed)

        return decision
    }

    /**
     * Fills the decision with the measurement values found in the input, each falling back to its
     * default when missing. It then adds the permission, calendar, time and outcome fields.
     */
    private fun loadDecisionWithInputData(decision: JSONObject, notification_displayed: Boolean) {
        val mapOfIntDefaults = mapOf(
            "activity_left_server" to 0,
            "activity_left_client" to 0,
            "activity_min_threshold" to 0,
        )
        // This map mixes types: populate reads location_origin as a string, distance_from_location
        // as an int and the rest as doubles.
        val mapOfDoubleDefaults = mapOf(
            "location_origin" to "",
            "saved_location_lat" to 0.0,
            "saved_location_lon" to 0.0,
            "distance_from_location" to 0,
            "current_location_lat" to 0.0,
            "current_location_lon" to 0.0,
        )

        populate(decision, mapOfIntDefaults)
        populate(decision, mapOfDoubleDefaults)

        // This value has three states: -1 (absent) leaves the key out, 1 becomes true and any
        // other number becomes false.
        val hasGpsPermission = inputData.getInt("gps_permission", -1)
        if (hasGpsPermission != -1) {
            decision.put("gps_permission", hasGpsPermission == 1)
        }

        populate(
            decision, mapOf(
                "deep_activity_threshold" to 0,
                "time_passed_since_activity_started" to 0,
            )
        )

        // Calendar events are fetched only when requested; otherwise an empty array is still
        // written, so the key is always present.
        val requestCalendarData = inputData.getBoolean("calendar", false)
        decision.put(
            "calendar",
            if (requestCalendarData) ActivitiesUtils.getCalendarEvents(
                Core.instance.context,
                8
            ) else JSONArray()
        )

        decision.put("decision_time", Utils.longDateFormatterServer.format(Date()))
        decision.put("notification_aborted", !notification_displayed)
        decision.put("reason", getReason())
        decision.put("message", inputData.getString("body"))
    }

    /**
     * Returns the largest value among the six reason keys, reading missing ones as 0. For example,
     * reason.dex=2 and reason.med=5 give 5, and no keys at all give 0. The loop always runs, so
     * the null start is always replaced.
     */
    private fun getReason(): Int? {
        var maxReason: Int? = null

        for (name in setOf("reason.dex", "reason.hwlc", "reason.drvc", "reason.actc", "reason.busyc", "reason.med")) {
            val reason = inputData.getInt(name, 0)

            if (maxReason == null) {
                maxReason = reason
            } else {
                if (maxReason < reason) {
                    maxReason = reason
                }
            }
        }

        return maxReason
    }


    /**
     * Picks the input getter from the runtime type of each default, and entries whose default is
     * not an Int, Double or String are skipped.
     */
    private fun populate(obj: JSONObject, mapOf: Map<String, Any>) {
        for ((name, defaultValue) in mapOf) {
            when (defaultValue) {
                is Int -> {
                    obj.put(name, inputData.getInt(name, defaultValue))
                }

                is Double -> {
                    obj.put(name, inputData.getDouble(name, defaultValue))
                }

                is String -> {
                    obj.put(name, inputData.getString(name) ?: defaultValue)
                }
            }
        }
    }

    companion object
}
