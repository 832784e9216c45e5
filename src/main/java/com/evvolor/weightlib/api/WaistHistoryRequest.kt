/*
 * Posts to /user/circumference/get for waist records covering the span from the user's
 * registration date to the present moment.
 */
package com.evvolor.weightlib.api

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.Utils
import org.json.JSONObject
import retrofit2.Call
import java.util.Date

class WaistHistoryRequest : ApiRequest<JSONObject>() {
    override fun getCall(): Call<JSONObject> {
        val json = JSONObject()
        val user = UserEvvolor.getInstance()
        // The stored registration string is parsed and re-formatted, so both bounds pass through
        // convertDateToServerString.
        json.put("from", Utils.convertDateToServerString(Utils.convertServerStringToDate(user.dateRegisDate)))
        json.put("to", Utils.convertDateToServerString(Date()))

        return ApiManager.getInstance().get(BaseApi::class.java).post("/user/circumference/get", createRequestBody(json))
    }

}
