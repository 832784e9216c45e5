/*
 * Reports the app's permission states to the server as a map from permission name to state name.
 * The constructor folds the given pairs into permissionsMap once, and getCall copies that map into
 * the JSON body with the user's id and token. The two enums pair each permission with its platform
 * permission string and a reason key, and each state with a numeric code. Their parse functions
 * map those strings and codes back to constants.
 */
package com.evvolor.app.api.request

import android.Manifest
import android.os.Build
import android.util.Pair
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.logger.Logger
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class PermissionsRequest(
    permissions: List<Pair<out Permissions?, out PermissionsValue?>?>
) : ApiRequest<JSONObject>() {

    /**
     * Keys and values are the enum constant names. A later pair with the same permission replaces
     * an earlier one. Pairs without a permission are skipped, and a null value gives a null entry.
     */
    private val permissionsMap: MutableMap<String?, String?> = HashMap()

    init {
        permissions.forEach {
            // Null pairs and pairs without a permission are skipped by returning from this lambda
            // only.
            val permission = it?.first ?: return@forEach
            permissionsMap[permission.name] = it?.second?.name
        }
    }

    enum class Permissions(val value: String, val reasonKey: String){
        LOCATION_SERVICE(
            Manifest.permission.ACCESS_FINE_LOCATION,
            "Permission_dialog_allow_location"
        ),
        /**
         * Below API level Q the platform has no background-location constant, so a plain string is
         * used instead.
         */
        LOCATION_IN_BACKGROUND_SERVICE(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Manifest.permission.ACCESS_BACKGROUND_LOCATION else "ACCESS_BACKGROUND_LOCATION",
            "Permission_dialog_allow_location_in_background"
        ),
        CALENDARS_SERVICE(
            Manifest.permission.READ_CALENDAR,
            "Permission_dialog_allow_calendar"
        ),
        BLUETOOTH_SCAN(
            Manifest.permission.BLUETOOTH_SCAN,
            "Permission_dialog_allow_bluetooth_scan"
        ),
        BLUETOOTH_CONNECT(
            Manifest.permission.BLUETOOTH_CONNECT,
            "Permission_dialog_allow_bluetooth_connect"
        ),
        NOTIFICATIONS_SERVICE(
            "NOTIFICATIONS_SERVICE",
            "Permission_dialog_allow_notification"
        ),
        ACTIVITY_RECOGNITION_SERVICE(
            Manifest.permission.ACTIVITY_RECOGNITION,
            "Permission_dialog_allow_activity_recognition"
        ),
        MOTION_SERVICE(
            "",
            ""
        );

        companion object {
            /**
             * Linear scan that returns the first constant whose value equals the argument, or null
             * when none matches.
             */
            fun parse(value: String): Permissions? {
                values().forEach { permission ->
                    if (permission.value == value) {
                        return permission
                    }
                }
                return null
            }
        }

    }

    /**
     * GRANTED and DENIED use the same numbers as PackageManager.PERMISSION_GRANTED and
     * PERMISSION_DENIED, so a checkSelfPermission result parses directly. parse(7) gives ALLOWED,
     * and parse(1) gives null.
     */
    enum class PermissionsValue(val value: Int) {
        RESTRICTED(5),
        DENIED(-1),
        GRANTED(0),
        UNDETERMINED(6),
        ALLOWED(7);

        companion object {
            fun parse(value: Int) : PermissionsValue? {
                values().forEach { permission ->
                    if(permission.value == value) {
                        return permission
                    }
                }
                return null
            }
        }

    }

    override fun allowMultiple(): Boolean {
        return true
    }

    override fun getCall(): Call<JSONObject> {
        val user = UserEvvolor.getInstance()
        val json = JSONObject()
        try {
            // toMap copies the map. If a put throws, the body is still sent with whatever was
            // added before the failure.
            val jsonObject = JSONObject(permissionsMap.toMap())
            json.put("permissions", jsonObject)
            json.put("identity_number", user.id)
            json.put("access_token", user.token)
            Logger.d("PermissionsRequest", jsonObject.toString(4))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ApiManager.getInstance().get(BaseApi::class.java).post("/app/configuration/permissions", createRequestBody(json))
    }

}
