/*
 * Uploads the locally stored night measurement time for the current user to a path ending with the
 * app type.
 */
package com.evvolor.app.api.request

import com.evvolor.app.db.EvvolorDB
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class OneTimeMeasurementRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        //call the API to store current time measure
        val jsonMeasurement = JSONObject()
        val user = UserEvvolor.getInstance()
        // Takes the first stored row. first() throws NoSuchElementException on an empty table, so
        // a measurement must be saved before this request is built.
        val measurement = EvvolorDB.getInstance().oneTimeMeasurementDao().getAllSync().first()
        jsonMeasurement.put("identity_number", user.id)
        jsonMeasurement.put("access_token", user.token)
        jsonMeasurement.put("night_measurement", measurement.time)
        return ApiManager.getInstance().get(BaseApi::class.java).post("/user/v-2/personal-night-measurement/"+ Core.getInstance().appType,createRequestBody(jsonMeasurement))
    }
}
