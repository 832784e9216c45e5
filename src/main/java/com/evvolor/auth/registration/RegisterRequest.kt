/*
 * Creates the registration call. The JSON body carries the email, password and group id plus a
 * fixed os_type_id, and is posted to a register path that ends in the app type taken from Core.
 */
package com.evvolor.auth.registration

import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.util.Locale

class RegisterRequest : ApiRequest<JSONObject>() {

    /**
     * All three lateinit fields must be set before getCall; reading an unset one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var email: String
    lateinit var password: String
    lateinit var groupId: String

    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject?> {
        val jsonObject = JSONObject().apply {
            // Locale.ROOT keeps lowercasing independent of the device locale, so the same address
            // always yields the same string.
            put("email", email.lowercase(Locale.ROOT))
            put("password", password)
            put("acc_code", groupId)
            put("os_type_id", 2)
        }
        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("/auth/v-2/register/${Core.instance.appType}", createRequestBody(jsonObject))
    }
}
