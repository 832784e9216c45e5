package com.evvolor.activityrecognition.dailyActivity.api

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONException
import retrofit2.Call

/**
 * The user's stored days of activity (progress on the plan), as an ActivityResult.
 */
class ProgressRequest : ApiRequest<ActivityResult>() {
    @Throws(JSONException::class)
    override fun getCall(): Call<ActivityResult> {
        return ApiManager.getInstance().get(ActivityApi::class.java).progress("/user/activity-progress", requestBody())
    }
}
