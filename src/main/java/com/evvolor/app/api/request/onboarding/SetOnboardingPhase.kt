/*
 * Reports the user's onboarding phase to the server as a string, with the access token.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class SetOnboardingPhase(private val phase: String) : ApiRequest<JSONObject>() {

    override fun getCall() : Call<JSONObject> {
        val userEvvolor = UserEvvolor.getInstance()
        val json = JSONObject()
        json.put("access_token", userEvvolor.token)
        // The phase string is passed through unchecked, so callers must send a value the server
        // accepts.
        json.put("onboarding_phase", phase)

        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("user/personal-info/set-onboarding-phase", createRequestBody(json))
    }
}
