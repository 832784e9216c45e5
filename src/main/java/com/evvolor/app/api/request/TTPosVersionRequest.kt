/*
 * Fetches the last consent version the user signed and caches the consent details and document
 * links in shared preferences. getCall reads back the consent id that handle stored on an earlier
 * run, so the two share state through the preference user_digital_consent_id.
 */
package com.evvolor.app.api.request

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class TTPosVersionRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val jsonObject = JSONObject()
        jsonObject.put("access_token", UserEvvolor.getInstance().token)
        val consentId = Core.getInstance().getSharedPreferences().getInt("user_digital_consent_id", 0)
        // A stored id of zero, the default when none was saved, leaves consent_id out of the body.
        if (consentId > 0) {
            jsonObject.put("consent_id", consentId)
        }

        return ApiManager.getInstance().get(BaseApi::class.java).post("user/consent/last-version-signed", createRequestBody(jsonObject))
    }

    override fun handle(digitalConsent: JSONObject) {
        val linksJson = digitalConsent.opt("links")
        val links : Links? = linksJson?.let {
            Gson().fromJson(it.toString(), Links::class.java)
        }

        val editor = Core.getInstance().getSharedPreferences().edit()
        // optInt gives 0 when consent_id is missing, which makes the next getCall omit it.
        editor.putInt("user_digital_consent_id", digitalConsent.optInt("consent_id"))
            .putInt("user_digital_consent_version", digitalConsent.optInt("consent_version", 0))
            .putInt("latest_consent_version", digitalConsent.optInt("latest_consent_version", 0))
            .putInt("user_digital_consent_status", digitalConsent.optInt("consent_status", 0))
            .putString("user_digital_consent_timestamp", digitalConsent.optString("consent_timestamp", ""))

        // Only links present in the response overwrite their keys, and missing ones keep their
        // earlier values. terms_of_use is stored under term_of_use.
        links?.digital_consent?.let {
            editor.putString("digital_consent", it)
        }
        links?.privacy_policy?.let {
            editor.putString("privacy_policy", it)
        }
        links?.terms_of_use?.let {
            editor.putString("term_of_use", it)
        }
        links?.health_data_privacy_policy?.let {
            editor.putString("health_data_privacy_policy", it)
        }
        // A present but null acknowledgment timestamp clears the flag, but an explicit
        // consent_acknowledged below overrides it. With neither key, the stored flag is unchanged.
        if (digitalConsent.has("consent_acknowledged_timestamp") && digitalConsent.isNull("consent_acknowledged_timestamp")) {
            editor.putBoolean("consent_acknowledged", false)
        }
        if (digitalConsent.has("consent_acknowledged")) {
            editor.putBoolean("consent_acknowledged", digitalConsent.getBoolean("consent_acknowledged"))
        }

        // All the writes above are committed together, asynchronously.
        editor.apply()
    }

    data class Links(
        @SerializedName("terms_of_use") val terms_of_use: String? = null,
        @SerializedName("privacy_policy") val privacy_policy: String? = null,
        @SerializedName("digital_consent") val digital_consent: String? = null,
        @SerializedName("health_data_privacy_policy") val health_data_privacy_policy: String? = null
    )
}
