/*
 * Builds the Retrofit call that fetches one activity plan by its id. The call is only created
 * here, not executed.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class PlanDetailsRequest(private val planId: Int) : ApiRequest<JSONObject>() {
    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject> {
        // For example, planId 42 gives the path /app/activity-plan/42.
        return ApiManager.getInstance().get(BaseApi::class.java).get("/app/activity-plan/$planId")
    }
}
