/*
 * Builds a Retrofit client for SensorsDomainApi and defines GetSensorData, an ApiRequest that
 * fetches the user's sensor data with a GET through the shared BaseApi.
 */
package com.evvolor.app.domains.cgm.repository

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class SensorsDomainRepository {

    private val client = ApiManager.getInstance().get(SensorsDomainApi::class.java)

    class GetSensorData: ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> = ApiManager.getInstance().get(BaseApi::class.java).get("medication/cgm/get-user-sensor-data")
    }

}
