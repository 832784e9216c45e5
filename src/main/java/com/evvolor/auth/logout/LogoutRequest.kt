/*
 * Builds the logout call: getCall turns the constructor values into a JSON body and posts it to
 * /auth/logout through the BaseApi service held by the ApiManager singleton. The call is only
 * created here, not run.
 */
package com.evvolor.auth.logout

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class LogoutRequest(
    private val reason: String,
    private val deleteAllData: Boolean?,
    private val identityNumber: String,
    private val accessToken: String
) : ApiRequest<JSONObject>() {

    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject?> {
        val jsonObject = JSONObject().apply {
            put("identity_number", identityNumber)
            // A null flag leaves delete_all_data out of the body entirely rather than sending it
            // as false.
            if (deleteAllData != null) {
                put("delete_all_data", deleteAllData)
            }
            put("access_token", accessToken)
            put("reason", reason)
        }

        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("/auth/logout", createRequestBody(jsonObject))
    }
}
