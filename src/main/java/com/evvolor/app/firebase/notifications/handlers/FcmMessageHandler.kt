/*
 * Processes one incoming push payload. Silent action pushes go to a background worker, and every
 * other push is reported, saved to the local notifications database and shown. For a shown push,
 * handle collects the smart-client fields from the extras and fields from the
 * additional_functionality JSON string into one fcmDataBundle, then passes it with the original
 * extras to AppNotificationHandler. Each helper parses the JSON string separately and only prints
 * parse errors, so a malformed payload still produces a notification with whatever fields did
 * parse.
 */
package com.evvolor.app.firebase.notifications.handlers

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.evvolor.app.firebase.notifications.NotificationsUtils
import com.evvolor.app.firebase.notifications.constants.NotificationType
import com.evvolor.app.firebase.notifications.smartClient.SmartClientTags
import com.evvolor.app.services.AsyncService
import com.evvolor.app.util.managers.SavePushManager
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.logger.Logger
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.notifications.model.NotificationDomain
import com.evvolor.notifications.model.ReceivedNotification
import org.apache.commons.lang3.math.NumberUtils
import org.json.JSONException
import org.json.JSONObject

object FcmMessageHandler {
    private const val TAG = "FcmMessageHandler"

    fun handle(context: Context, extras: Bundle) {
        // The body doubles as the action name: a silent push is recognised by an exact body
        // string.
        val actionType = getBody(extras)
        if (isSilentPush(actionType)) {
            handleSilentPush(actionType)
            return
        }
        // An empty body keeps id at 0 without reading the id extra. Otherwise the id string is
        // converted with toInt, which throws NumberFormatException for non-numeric text.
        val id = if (actionType.isNotEmpty()) getID(extras) else 0
        // Reporting happens before any JSON parsing, so the push is reported even if later steps
        // fail.
        reportNotification(id, extras)
        val additionalFunctionality = getAdditionalFunctionality(extras)
        var notificationType = getNotificationType(additionalFunctionality)
        val smartClientTag = getSCTag(extras)

        // fcmDataBundle stays null when there is neither an sc_tags extra nor
        // additional_functionality, and the notification is then built with a null nested bundle.
        var fcmDataBundle: Bundle? = null
        if (smartClientTag != null) {
            fcmDataBundle = Bundle()
            setSmartClientData(fcmDataBundle, smartClientTag, extras)
        }

        // Each setter below reparses the string and fails on its own. For example, a missing url
        // does not undo the group_name already stored.
        if (additionalFunctionality.isNotEmpty()) {
            if (fcmDataBundle == null) fcmDataBundle = Bundle()
            setGroupNameAndCategory(fcmDataBundle, additionalFunctionality)
            setExtraData(fcmDataBundle, additionalFunctionality)
            setDeepLinkUrl(fcmDataBundle, additionalFunctionality)
        }

        // The group name is empty when there is no bundle or no group_name. It selects the
        // NotificationDomain whose dbKey is stored with the record.
        val groupName = fcmDataBundle?.getString("group_name", "") ?: ""
        saveNotificationInDB(extras, id, groupName)
        createNotification(context, extras, id, fcmDataBundle, notificationType)
    }

    private fun createNotification(
        context: Context,
        data: Bundle,
        id: Int,
        fcmDataBundle: Bundle?,
        notificationType: NotificationType
    ) {
        // The title defaults to the app name when absent. Saving uses the same default, which lets
        // titleForBody recognise it.
        val notificationTitle = data.getString("title", BuildConfigExt.APP_NAME())
        val notificationBody = getBody(data)
        // interaction_id arrives as a string, and a missing or non-numeric value becomes -1, the
        // same default NotificationIntentBuilder uses.
        val interactionID: Int =
            NumberUtils.toInt(data.getString("interaction_id"), -1)

        val notificationBundle = Bundle().apply {
            putString("title", notificationTitle)
            putInt("interaction_id", interactionID)
            putString("message", notificationBody)
            putSerializable("notification_type", notificationType)
            putInt("id", id)
            putString("token", getToken(data))
            putBundle("additional_functionality", fcmDataBundle)
            // The raw payload travels under EXTRA_DATA_BUNDLE alongside the derived fields.
            putBundle("EXTRA_DATA_BUNDLE", data)
        }
        AppNotificationHandler.showNotification(context, notificationBundle)
    }

    private fun saveNotificationInDB(data: Bundle, id: Int, groupName: String) {
        // Without a timestamp nothing is stored and only an error is logged. A non-numeric
        // timestamp makes toLong throw.
        data.getString("timestamp")?.let { timestamp ->
            val title = data.getString("title", BuildConfigExt.APP_NAME())
            val notification = ReceivedNotification(
                id,
                timestamp.toLong(),
                title, "${title.titleForBody()}${getBody(data)}", "IGNORE",
                NotificationDomain.getTypeByGroupName(groupName).dbKey, false, true
            )
            NotificationsDatabase.getInstance().receivedNotifications().addNotification(notification)
        } ?: Logger.e(
            TAG,
            "There is no timestamp in notification id: $id"
        )
    }

    private fun String.titleForBody(): String =
        if (this == BuildConfigExt.APP_NAME()) "" else "$this\n"

    /**
     * Only these two exact action names count as silent, and null is never silent.
     */
    fun isSilentPush(actionType: String?): Boolean {
        return actionType != null &&
            (actionType == "EOWGetPlanPush" ||
                actionType == "SubscriptionExpiredSilentPush")
    }

    /**
     * Falls back to NORMAL when the string is empty, is not JSON, or has no integer
     * notification_type.
     */
    private fun getNotificationType(notificationFunctionality: String): NotificationType {
        var notificationType = NotificationType.NORMAL
        if (notificationFunctionality.isNotEmpty()) {
            try {
                val json = JSONObject(notificationFunctionality)
                notificationType = NotificationType.parse(json.getInt("notification_type"))
                json.getInt("badge")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return notificationType
    }

    private fun reportNotification(
        id: Int,
        data: Bundle
    ) {
        val invokeToken = getToken(data)
        NotificationsUtils.reportNotification(
            id,
            0,
            getDate(data),
            invokeToken,
            false
        )
        // The flag is read from the extras under a key equal to Build.DISPLAY, and defaults to
        // true when that key is absent.
        SavePushManager.savePushToLogFile(id, data.getBoolean(Build.DISPLAY, true))
    }

    private fun handleSilentPush(actionType: String) {
        // The action name reaches the worker under the .action input key. It also tags the work
        // request, so the work can be looked up or cancelled by action name.
        val data: Data = Data.Builder().putString(".action", actionType).build()
        val serviceRequest = OneTimeWorkRequest.Builder(AsyncService::class.java)
            .addTag(actionType)
            .setInputData(data)
            .build()
        WorkManager.getInstance().enqueue(serviceRequest)
    }

    private fun getBody(data: Bundle): String {
        return data.getString("body", "")
    }

    private fun getID(data: Bundle): Int {
        return data.getString("id")?.toInt() ?: 0
    }

    private fun getDate(data: Bundle): String? {
        return data.getString("date")
    }

    private fun getToken(data: Bundle): String? {
        return data.getString("token")
    }

    private fun getAdditionalFunctionality(data: Bundle): String {
        return data.getString("additional_functionality", "")
    }

    private fun getSCTag(data: Bundle): String? {
        return data.getString("sc_tags")
    }

    /**
     * The tag families are checked by substring in the order MED, PAH_PROMS, MEAL, and only the
     * first match is copied. Tags that match none keep just sc_tags.
     */
    private fun setSmartClientData(fcmDataBundle: Bundle, tag: String, data: Bundle) {
        fcmDataBundle.putString("sc_tags", tag)
        if (tag.contains(SmartClientTags.MED.name)) {
            fcmDataBundle.putString(
                "MEDICATIONS_DATA",
                data.getString("MEDICATIONS_DATA", "")
            )
            fcmDataBundle.putBoolean(
                "show_dosage_update",
                data.getBoolean("show_dosage_update", false)
            )
        } else if (tag.contains(SmartClientTags.PAH_PROMS.name)) {
            fcmDataBundle.putBoolean(
                "is_maintenance_reminder",
                data.getBoolean("is_maintenance_reminder", false)
            )
            fcmDataBundle.putInt(
                "medication_id",
                data.getInt("medication_id", 0)
            )
        } else if (tag.contains(SmartClientTags.MEAL.name)) {
            fcmDataBundle.putInt(
                "server_id",
                data.getInt("server_id", -1)
            )
            fcmDataBundle.putInt(
                "meal_type",
                data.getInt("meal_type", -1)
            )
            fcmDataBundle.putStringArray(
                "options",
                data.getStringArray("options")
            )
        }
    }

    private fun setGroupNameAndCategory(fcmDataBundle: Bundle, notificationFunctionality: String) {
        try {
            val json = JSONObject(notificationFunctionality)
            // getString makes group_name required: without it, neither group_name nor category is
            // stored. category uses optString and becomes empty when absent.
            fcmDataBundle.putString("group_name", json.getString("group_name"))
            fcmDataBundle.putString(
                "category",
                json.optString("notification_center_category")
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setExtraData(fcmDataBundle: Bundle, notificationFunctionality: String) {
        try {
            val json = JSONObject(notificationFunctionality)
            // optString stores an empty string for each key the JSON lacks, so once the JSON
            // parses, every key in the list is present.
            EXTRA_DATA_KEYS.forEach { key ->
                fcmDataBundle.putString(key, json.optString(key))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setDeepLinkUrl(fcmDataBundle: Bundle, notificationFunctionality: String) {
        try {
            val json = JSONObject(notificationFunctionality)
            // A missing url throws, is caught here, and leaves url out of the bundle.
            fcmDataBundle.putString("url", json.getString("url"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private val EXTRA_DATA_KEYS = listOf("educational_content_data")
}
