package com.evvolor.activityrecognition.dailyActivity.api

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * The user's weekly activity plan; the answer's data_array holds the weeks (PlanResult).
 */
class PlanRequest : ApiRequest<JSONObject>() {
    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject> {
        return ApiManager.getInstance().get(BaseApi::class.java).post("/user/activity-plan", requestBody())
    }
}
