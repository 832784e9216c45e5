/*
 * Posts the plan the user picked, as a string, together with the access token read from
 * UserEvvolor when the call is built.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class PhysicalActivityPlanRequest(private val chosenPlan: String) : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val json = JSONObject()
        val userEvvolor = UserEvvolor.getInstance()
        json.put("access_token", userEvvolor.token)
        // The plan string is sent exactly as given, with no check against known plans.
        json.put("chosen_user_plan", chosenPlan)
        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("user/personal-info/set-user-plan", createRequestBody(json))
    }
}
