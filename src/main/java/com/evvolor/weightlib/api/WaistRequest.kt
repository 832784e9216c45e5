/*
 * Sends one waist measurement to /user/circumference/save, wrapped as the single element of a
 * "circumferences" array in the request body.
 */
package com.evvolor.weightlib.api

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.weightlib.model.MeasureWaist
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class WaistRequest(private val measureWaist: MeasureWaist): ApiRequest<JSONObject>() {

    /**
     * Overrides the ApiRequest default with true, as WeightRequest also does.
     */
    override fun allowMultiple(): Boolean {
        return true
    }

    override fun getCall(): Call<JSONObject> {
        val json = JSONObject()
        // If a put throws, the trace is printed and the request is still sent, possibly without
        // the circumferences field.
        try {
            val circumferences = JSONArray()
            val circumferenceJson = JSONObject()

            circumferenceJson.put("circumference", measureWaist.circumference)
            circumferenceJson.put("measure_time", measureWaist.measureDate)

            circumferences.put(circumferenceJson)
            json.put("circumferences", circumferences)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body = createRequestBody(json)
        return ApiManager.getInstance().get(BaseApi::class.java).post("/user/circumference/save", body)
    }
}
