/*
 * Fetches app configuration from the server and copies selected values into Core's shared
 * preferences. NotSecure posts an empty body to config/non-secured and stores the environment,
 * account and region plus the vl sign-on settings. Secure posts to config/secured, reuses that
 * parsing through super.handle and then stores the logFiles, dalnoVia and pilgrim values. A value
 * is written only when its key is present and optStringNotEmpty returns it, so absent fields leave
 * previously stored preferences unchanged. Each write is its own edit().apply(), which
 * SharedPreferences commits asynchronously.
 */
package com.evvolor.app.api.request

import android.content.SharedPreferences
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.optStringNotEmpty
import java.util.UUID
import org.json.JSONObject
import retrofit2.Call

class ConfigRequest {

    /**
     * Open so that Secure can swap only the endpoint and extend handle.
     */
    open class NotSecure : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java)
                .post("config/non-secured", requestBody())
        }

        override fun handle(response: JSONObject) {
            // Runs the base ApiRequest handling before any preference is touched.
            super.handle(response)

            response.optStringNotEmpty("environmentName")?.let {
                Core.instance.sharedPreferences.edit().putString("swc_environmentName", it).apply()
            }
            response.optStringNotEmpty("accountId")?.let {
                Core.instance.sharedPreferences.edit().putString("swc_accountId", it).apply()
            }
            response.optStringNotEmpty("region")?.let {
                Core.instance.sharedPreferences.edit().putString("swc_region", it).apply()
            }

            // Nested settings are read only when vl is a JSON object; a missing or non-object vl
            // skips all SSO keys, including the state below.
            response.optJSONObject("vl")?.let {
                it.optStringNotEmpty("clientid")?.let { clientId ->
                    Core.instance.sharedPreferences.edit().putString("SSO_CLIENT_ID", clientId).apply()
                }
                it.optStringNotEmpty("scope")?.let { scope ->
                    Core.instance.sharedPreferences.edit().putString("SSO_SCOPE", scope).apply()
                }

                it.optJSONObject("urls")?.let { urls ->
                    urls.optStringNotEmpty("access_token")?.let { accessTokenUrl ->
                        Core.instance.sharedPreferences.edit().putString("SSO_ACCESS_TOKEN_URL", accessTokenUrl).apply()
                    }
                    urls.optStringNotEmpty("authorize")?.let { authorizeUrl ->
                        Core.instance.sharedPreferences.edit().putString("SSO_AUTHORIZE_URL", authorizeUrl).apply()
                    }
                    urls.optStringNotEmpty("user_details")?.let { userDetailsUrl ->
                        Core.instance.sharedPreferences.edit().putString("SSO_USER_DETAILS_URL", userDetailsUrl).apply()
                    }
                }

                // Takes the first 10 characters of a random UUID's standard text form, that is 8
                // hex digits, the hyphen and one more hex digit, and replaces SSO_STATE every time
                // a vl object arrives.
                val state: String = UUID.randomUUID().toString().subSequence(0, 10).toString()
                Core.instance.sharedPreferences.edit().putString("SSO_STATE", state).apply()
            }
        }

    }

    /**
     * Inherits handle, so one secured response updates both the NotSecure keys and its own.
     */
    class Secure: NotSecure() {

        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java)
                .post("config/secured", requestBody())
        }

        override fun handle(response: JSONObject) {
            // super.handle runs first, so keys from both levels are written when the secured
            // response carries them.
            super.handle(response)

            val sharedPreferences: SharedPreferences = Core.instance.sharedPreferences

            // Bucket name and prefix are stored only if logFiles contains a bucket object.
            response.optJSONObject("logFiles")?.let {
                it.optJSONObject("bucket")?.let { bucket ->
                    bucket.optStringNotEmpty("name")?.let { bucketName ->
                        sharedPreferences.edit().putString("bucket_name_key", bucketName).apply()
                    }
                    bucket.optStringNotEmpty("prefix")?.let { bucketPrefix ->
                        sharedPreferences.edit().putString("bucket_prefix_key", bucketPrefix).apply()
                    }
                }
            }
            response.optJSONObject("dalnoVia")?.let {
                it.optStringNotEmpty("domain")?.let { domain ->
                    sharedPreferences.edit().putString("survey_sparrow_domain_key", domain).apply()
                }
                it.optStringNotEmpty("token")?.let { token ->
                    sharedPreferences.edit().putString("survey_sparrow_token_key", token).apply()
                }
            }
            // Each of the three pilgrim values is stored on its own; a missing one leaves its old
            // preference in place.
            response.optJSONObject("pilgrim")?.let {
                it.optStringNotEmpty("secret")?.let { pilgrimSecret ->
                    sharedPreferences.edit().putString("pilgrim_secret_key", pilgrimSecret).apply()
                }

                it.optStringNotEmpty("client_key")?.let { pilgrimClientId ->
                    sharedPreferences.edit().putString("pilgrim_client_id_key", pilgrimClientId).apply()
                }

                it.optStringNotEmpty("client_secret")?.let { pilgrimClientSecret ->
                    sharedPreferences.edit().putString("pilgrim_client_secret_key", pilgrimClientSecret).apply()
                }
            }
        }

    }
}
