/*
 * Builds a POST to user/consent/approve carrying the access token and the consent id, version and
 * timestamp kept in shared preferences, and adds an acknowledgement once when the stored flag
 * calls for it.
 */
package com.evvolor.app.api.request

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class ConsentApproveRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val jsonObject = JSONObject()
        val userEvvolor = UserEvvolor.getInstance()
        val prefs = Core.instance.sharedPreferences

        jsonObject.put("access_token", userEvvolor.token)
        // Missing preferences fall back to 0 for id and version and to an empty string for the
        // timestamp.
        jsonObject.put("consent_id", prefs.getInt("user_digital_consent_id", 0))
        jsonObject.put("consent_version", prefs.getInt("user_digital_consent_version", 0))
        jsonObject.put("consent_timestamp", prefs.getString("user_digital_consent_timestamp", ""))

        // The default true means this branch runs only when the flag was explicitly stored as
        // false; it is set back to true while the call is built, before any response, so later
        // calls omit acknowledge_consent.
        if (!prefs.getBoolean("consent_acknowledged", true)) {
            jsonObject.put("acknowledge_consent", true)
            prefs.edit().putBoolean("consent_acknowledged", true).apply()
        }

        return ApiManager.getInstance().get(BaseApi::class.java).post("user/consent/approve", createRequestBody(jsonObject))
    }
}
