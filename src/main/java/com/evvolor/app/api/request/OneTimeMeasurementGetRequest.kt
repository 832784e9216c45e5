/*
 * Requests the user's stored night measurement from the server, sending the user's id and token to
 * a path that ends with the app type. The response is handled by ApiRequest's own handle.
 */
package com.evvolor.app.api.request

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class OneTimeMeasurementGetRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val jsonMeasurement = JSONObject()
        val user = UserEvvolor.getInstance()
        jsonMeasurement.put("identity_number", user.id)
        jsonMeasurement.put("access_token", user.token)
        return ApiManager.getInstance().get(BaseApi::class.java).post("user/v-2/get-personal-night-measurement/"+ Core.getInstance().appType,createRequestBody(jsonMeasurement))
    }
}
