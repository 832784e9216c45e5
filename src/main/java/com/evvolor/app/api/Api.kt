/*
 * Holds the address builders for the privacy, terms, consent and about pages, and a factory that
 * turns a JSON GeneralCallback into a coroutine Continuation. Each address getter rebuilds its
 * value on every read from the current language or consent suffix. The factory sorts every
 * callback outcome (success, rejected body, null body or failure text) into a Resource<String> and
 * resumes the continuation with it. A suspended caller therefore waits until one of the callback
 * methods runs.
 */
package com.evvolor.app.api

import com.evvolor.app.util.AppUtils
import com.evvolor.core.AppLanguage
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONException
import org.json.JSONObject

class Api : BaseApi() {
    companion object {
        /**
         * Computed getters, so each read uses the current language instead of a cached value.
         */
        val privacyUrl: String get() = "https://app.healthco.example/app-2-0-privacy-policy-${getSuffixLanguageUrl()}"

        val termsUrl: String get() = "https://app.healthco.example/app-2-0-terms-of-use-${getSuffixLanguageUrl()}"

        val consentUrl: String get() = "https://app.healthco.example/content/?consent_id=${getSuffixConsentID()}"

        /**
         * Both Hebrew variants share one page, and every other language gets the English one.
         */
        val aboutUrl: String get() = when (AppLanguage.getLanguage()) {
            Dictionary.Language.HEBREW_MALE, Dictionary.Language.HEBREW_FEMALE -> "https://healthco.example/about_he/"
            else -> "https://healthco.example/about_en/"
        }

        val aboutCompanyUrl: String get() = "https://healthco.example/about_en/"

        /**
         * Every path in each callback method resumes c once, with either a success that carries
         * the string at dataField or an error resource.
         */
        fun generalContinuationCallback(dataField: String, c: Continuation<Resource<String>>) =
            object : GeneralCallback<JSONObject>() {
                // Built once for each callback object and reused for every outcome.
                private val generalError = ErrorResponseResource().responseGeneralError()
                private val noInternetError = ErrorResponseResource().responseNoInternet()

                override fun onResponse(response: JSONObject?) {
                    if (response != null) {
                        if (AppUtils.isResponseSuccessful(response)) {
                            // A null result from guardField resumes c with the general error.
                            AppUtils.guardField(response, dataField) {
                                c.resume(Resource.success(it))
                            } ?: c.resume(generalError)
                        } else {
                            // A non-null body that isResponseSuccessful rejects is turned into a
                            // client error by responseToClient.
                            c.resume(ErrorResponseResource().responseToClient(response))
                        }
                    } else {
                        // A null body here maps to the general error, not to the no-internet error
                        // that onNullResponse uses.
                        c.resume(generalError)
                    }
                }

                // JSON containing "evvolor_error" maps to the server's error, other JSON maps to
                // the general error, and null or unparseable text maps to no internet.
                override fun failure(err: String?) {
                    val res = if (err != null) {
                        try {
                            with(JSONObject(err)) {
                                if (has("evvolor_error")) {
                                    ErrorResponseResource().responseToClient(this)
                                } else {
                                    generalError
                                }
                            }
                        } catch (e: JSONException) {
                            noInternetError
                        } ?: noInternetError
                    } else {
                        noInternetError
                    }
                    c.resume(res)
                }

                // A response with no body is treated as a connectivity error.
                override fun onNullResponse() {
                    c.resume(noInternetError)
                }
            }
    }
}
