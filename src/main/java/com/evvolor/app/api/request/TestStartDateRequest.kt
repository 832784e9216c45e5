/*
 * Asks the server for the user's personal start date, sending the user's id and token. The
 * response is left to ApiRequest's own handle.
 */
package com.evvolor.app.api.request

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class TestStartDateRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val jsonMeasurement = JSONObject()
        val user = UserEvvolor.getInstance()
        jsonMeasurement.put("identity_number", user.id)
        jsonMeasurement.put("access_token", user.token)
        return ApiManager.getInstance().get(BaseApi::class.java).post("user/v-2/get-personal-start-date", createRequestBody(jsonMeasurement))
    }

}
