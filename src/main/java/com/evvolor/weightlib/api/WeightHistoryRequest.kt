/*
 * Posts to /user/weight/history using the inherited requestBody(), adding no fields of its own.
 */
package com.evvolor.weightlib.api

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class WeightHistoryRequest: ApiRequest<JSONObject>() {
    override fun getCall(): Call<JSONObject> = ApiManager.getInstance().get(BaseApi::class.java).post("/user/weight/history", requestBody())
}
