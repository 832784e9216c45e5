/*
 * Asks the server for the current user's meals schedule. The user's id is sent as identity_number
 * along with the access token, and the response comes back as a raw JSONObject for the caller to
 * read.
 */
package com.evvolor.mealslibrary.api

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

/**
 * A meal schedule request for API calls related to meals schedule.
 */
class MealScheduleGetRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val json = JSONObject()
        val item = UserEvvolor.getInstance()
        json.put("identity_number", item.id)
        json.put("access_token", item.token)
        return ApiManager.getInstance().get(BaseApi::class.java)
                .post("/tracking-for-success-v2/get-meals-schedule", createRequestBody(json))
    }
}
