/*
 * Refreshes the user's digital consent after login when the server enables the DIGITAL_CONSENT
 * open feature. The open-feature handler stores the consent id, version, checkbox flag and URL in
 * shared preferences, then registers an on-the-fly login listener. That listener runs
 * getLastVersionWithConfiguration. When the unboarded preference is true, that method first sends
 * the push token configuration and only afterwards calls getLatestVersion, which queries the
 * consent version only when a positive consent id is stored. Failures and null responses are still
 * reported as success under DIGITAL_CONSENT.
 */
package com.evvolor.app.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.api.request.TTPosVersionRequest
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.configuration.ConfigurationManager
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import org.json.JSONObject

class DigitalConsentFeature {

    init {

        OpenFeaturesManager.instance.addOpenFeatureListener(object :
            OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String {
                return "DIGITAL_CONSENT"
            }

            override fun handle(obj: JSONObject) {
                try {

                    // Missing numeric fields store 0 through optInt, and a zero consent id later
                    // makes getLatestVersion skip the network request.
                    val data = obj.optJSONObject("data")

                    if (data != null) {
                        Core.instance.sharedPreferences.edit()
                            .putInt("user_digital_consent_id", data.optInt("consent_id"))
                            .putInt("digital_consent_version", data.optInt("consent_version"))
                            .putBoolean(
                                "show_data_processing_checkbox",
                                data.optBoolean("show_data_processing_checkbox", false)
                            )
                            .putString("digital_consent_url", data.optString("url"))
                            .apply()

                        // The login listener is registered only after the preferences are written,
                        // because getLatestVersion reads the consent id from them.
                        LoginListenersManager.instance.addOnFlyLoginListenerListener(object :
                            LoginListenersManager.LoginListenerCallback(getKey()) {
                            override fun handle(data: Any?): LiveData<Resource<String>> {
                                return getLastVersionWithConfiguration()
                            }
                        })
                    }
                } catch (e: Exception) {
                    // Any exception while reading or storing the payload is logged with the raw
                    // payload and stack trace instead of being propagated.
                    val stackTrace = e.stackTraceToString()
                    Logger.e(
                        "DIGITAL_CONSENT",
                        "$obj stackTrace: $stackTrace"
                    )
                }
            }
        })
    }

    private fun getLastVersionWithConfiguration(): LiveData<Resource<String>> {

        val liveDataResult = MutableLiveData<Resource<String>>()

        // When unboarded is false, the configuration step is skipped and the latest-version
        // LiveData is returned directly.
        if (evvolorPreferences.getBoolean("unboarded", false)) {

            val apnsToken = evvolorPreferences.getString("apns_token", null)

            val callback = object : GeneralCallback<JSONObject?>() {

                override fun onNullResponse() {
                    super.onNullResponse()
                    liveDataResult.value = Resource.success("DIGITAL_CONSENT")
                }

                override fun onResponse(response: JSONObject?) {

                    // Success is posted only when the nested latest-version result is successful;
                    // otherwise liveDataResult keeps no value.
                    getLatestVersion().observeForever { latestVersionResult ->
                        if (
                            AppUtils.isSuccessful(latestVersionResult)
                        ) {
                            liveDataResult.value = Resource.success("DIGITAL_CONSENT")
                        }
                    }
                }

                override fun failure(message: String) {
                    // A failed configuration send still resolves as success, without fetching the
                    // latest consent version.
                    liveDataResult.value = Resource.success("DIGITAL_CONSENT")
                }
            }

            ConfigurationManager.send(apnsToken, callback)

            return liveDataResult

        } else {
            return getLatestVersion()
        }
    }

    private fun getLatestVersion(): LiveData<Resource<String>> {

        val consentId = Core.instance.sharedPreferences.getInt("user_digital_consent_id", 0)

        if (consentId > 0) {

            val request = TTPosVersionRequest()

            val liveDataResult = MutableLiveData<Resource<String>>()

            val callback = object : GeneralCallback<JSONObject?>() {
                override fun onNullResponse() {
                    super.onNullResponse()
                    liveDataResult.value = Resource.success("DIGITAL_CONSENT")
                }

                override fun onResponse(response: JSONObject?) {

                    if (response != null) {
                        // The request object parses its own response, and success is posted
                        // whether or not a body arrived.
                        request.handle(response)
                    }

                    liveDataResult.value = Resource.success("DIGITAL_CONSENT")
                }

                override fun failure(message: String) {
                    liveDataResult.value = Resource.success("DIGITAL_CONSENT")
                }
            }

            request.enqueue(callback)

            return liveDataResult

        } else {
            // With no stored consent id (the 0 default), the result is a success LiveData that is
            // already complete.
            return MutableLiveData<Resource<String>>(Resource.success("DIGITAL_CONSENT"))
        }
    }
}
