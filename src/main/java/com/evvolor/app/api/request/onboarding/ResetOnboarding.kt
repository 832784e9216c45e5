/*
 * Asks the server to reset the user's onboarding details, sending nothing but the current access
 * token.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class ResetOnboarding : ApiRequest<JSONObject>() {

    override fun getCall() : Call<JSONObject> {
        val userEvvolor = UserEvvolor.getInstance()
        val json = JSONObject()
        // The token is read when getCall runs, not when the request object is created.
        json.put("access_token", userEvvolor.token)

        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("user/personal-info/reset-onboarding-details", createRequestBody(json))
    }
}
