/*
 * Collects device, locale, push and build details at construction and turns them into one JSON
 * body when getCall runs. The body also carries the current user's credentials. getCall returns a
 * Call from the shared BaseApi for "/app/configuration", and the caller decides when it is sent.
 */
package com.evvolor.core.configuration

import android.text.TextUtils

import com.evvolor.core.SDKsLink
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

/**
 * Builds the POST to "/app/configuration". Booleans go as 1/0 ints, and the user id and token are
 * read from UserEvvolor.
 */
class ConfigurationApiRequest(
        private val system_name: String,
        private val user_system_time_zone_location: String,
        private val user_default_language_id: String,
        private val system_version: String,
        private val unique_indentifier: String,
        private val user_default_language: String,
        private val user_system_time_zone: String,
        private val push_to_sandbox: Int,
        private val application_build_number: String,
        private val push_token: String?,
        private val time_zone: String,
        private val name: String,
        private val model: String,
        private val android: Int,
        private val has_step_detector: Boolean,
        private val is24HourFormat: Boolean,
        private val biometric_authentication: String
) : ApiRequest<JSONObject>() {

    /**
     * The credentials and the deep link version are read each time getCall runs, not at
     * construction, so they reflect the state at that moment. deep_link_version is added only when
     * SDKsLink's handle("DEEP_LINK_VERSION") returns an Int, and any other result leaves it out.
     */
    override fun getCall(): Call<JSONObject>? {
            val jsonObject = JSONObject()

            jsonObject.put("identity_number", UserEvvolor.getInstance().id)
            jsonObject.put("access_token", UserEvvolor.getInstance().token)

            // These two are already ints and pass through unchanged, with no 1/0 mapping applied
            // here.
            jsonObject.put("push_to_sandbox", push_to_sandbox)
            jsonObject.put("android", android)

            jsonObject.put("system_name", system_name)
            jsonObject.put("user_system_time_zone_location", user_system_time_zone_location)
            jsonObject.put("user_default_language_id", user_default_language_id)
            jsonObject.put("system_version", system_version)
            jsonObject.put("unique_identifier", unique_indentifier)
            jsonObject.put("user_default_language", user_default_language)
            jsonObject.put("user_system_time_zone", user_system_time_zone)
            jsonObject.put("application_build_number", application_build_number)
            // push_token is nullable, and org.json's put with a null value removes the mapping, so
            // a null token leaves the key out of the body.
            jsonObject.put("push_token", push_token)
            jsonObject.put("time_zone", time_zone)
            jsonObject.put("name", name)
            jsonObject.put("model", model)
            jsonObject.put("has_step_detector", if (has_step_detector) 1 else 0)
            jsonObject.put("is_24_hour_format", if (is24HourFormat) 1 else 0)
            // An empty or null string skips the key. Otherwise the text must parse as a JSON
            // array, for example "[\"face\"]" becomes a nested array rather than a string, and
            // JSONArray throws JSONException out of getCall when it does not parse.
            if (!TextUtils.isEmpty(biometric_authentication)) {
                jsonObject.put("biometric_authentication", JSONArray(biometric_authentication))
            }
            (SDKsLink.instance.handle("DEEP_LINK_VERSION") as? Int)?.let { version -> jsonObject.put("deep_link_version", version) }

            // Nothing is sent here: the returned Call still has to be executed or enqueued by the
            // caller.
            return ApiManager.getInstance().get(BaseApi::class.java).post("/app/configuration", createRequestBody(jsonObject))
        }
}
