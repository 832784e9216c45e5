/*
 * Stores profile restrictions sent by the server as preference flags. Creating an instance
 * registers a listener under the MY_PROFILE key. Its handler reads the data object and passes each
 * array to saveToSharedPrefs, which turns known field names into boolean keys.
 */
package com.evvolor.app.features

import com.evvolor.core.Core
import com.evvolor.core.openFeatures.OpenFeaturesManager
import org.json.JSONArray
import org.json.JSONObject

class ProfileFeatures {

    companion object {}

    enum class ProfileField {
        all, full_name, email, phone, password
    }


    init {
        OpenFeaturesManager.instance.addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String =
                "MY_PROFILE"

            override fun handle(jsonObject: JSONObject) {
                // A missing data object or array is skipped. Keys from edit_disabled get no
                // suffix, and keys from hidden get _HIDDEN.
                jsonObject.optJSONObject("data")?.apply {
                    optJSONArray("edit_disabled")?.let {saveToSharedPrefs(it)}
                    optJSONArray("hidden")?.let {saveToSharedPrefs(it, "_HIDDEN")}
                }
            }
        })
    }

    /**
     * One editor collects every flag from an array and applies them together. Only true is ever
     * written, so keys set earlier are never cleared. For example, ["Email","phone"] with _HIDDEN
     * sets MY_PROFILE_EMAIL_HIDDEN and MY_PROFILE_PHONE_HIDDEN.
     */
    private fun saveToSharedPrefs(contentArray: JSONArray, suffix: String = "") {
        Core.instance.sharedPreferences.edit().also { preferences ->
            (0 until contentArray.length()).forEach {
                // Names are matched ignoring case, and an unknown name is skipped so the other
                // entries of that array are still saved.
                when (ProfileField.values().firstOrNull { field -> field.name.equals(contentArray.optString(it), ignoreCase = true) }) {
                    ProfileField.all -> "MY_PROFILE_ALL"
                    ProfileField.full_name -> "MY_PROFILE_NAME"
                    ProfileField.email -> "MY_PROFILE_EMAIL"
                    ProfileField.phone -> "MY_PROFILE_PHONE"
                    ProfileField.password -> "MY_PROFILE_PASSWORD"
                    null -> null
                }?.let { "$it$suffix" }?.also { preferences.putBoolean(it, true) }
            }
        }.apply()
    }
}
