package com.evvolor.auth

import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.logger.Logger
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * Sends a login or passcode request to the server that holds the user. login and requestPasscode*
 * first ask the backend where the user lives: a "base_url" in the answer is stored, with its
 * "env_id", for every later request. Without one, or when the lookup fails, the request goes to
 * the current server, as forceLogin sends it at once.
 */
class MappingServerManager(private val request: ApiRequest<JSONObject>, private val callback: Callback<JSONObject>) {

    fun login(user: String) = map("user_name", user)

    fun requestPasscodePhone(phone: String) = map("phone", phone)

    fun requestPasscodeEmail(email: String) = map("email", email)

    fun forceLogin() = request.enqueue(callback)

    private fun map(key: String, value: String) {
        MappingRequest(key, value).enqueue(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject) {
                val baseUrl = response.optString("base_url")
                if (baseUrl.isNotEmpty()) {
                    Logger.d("MappingServerManager", "user server: $baseUrl")
                    Core.instance.sharedPreferences.edit().putString("base_url", baseUrl)
                        .putInt("env_id", response.optInt("env_id", -1)).apply()
                    ApiManager.clearApis()
                }
                forceLogin()
            }

            override fun onNullResponse() = forceLogin()

            override fun failure(message: String) = forceLogin()
        })
    }

    private class MappingRequest(private val key: String, private val value: String) : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> = ApiManager.getInstance().get(BaseApi::class.java)
            .post("auth/v2/user-mapping", b64Auth, createRequestBody(JSONObject().put(key, value)))
    }
}
