/*
 * Supplies the Retrofit call behind the Terra token fetch: getCall builds it from the BaseApi
 * service that ApiManager hands out, with the body from the inherited requestBody(), and
 * TerraRegistration enqueues the request.
 */
package com.evvolor.app.terra

import androidx.compose.runtime.internal.StabilityInferred

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

@StabilityInferred(parameters = 0)
class TerraTokenRequest : ApiRequest<JSONObject>() {

    /**
     * Posts to auth/key/dalnorex; registerTerra reads the "token" field of the JSON reply.
     */
    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject> {
        return ApiManager.getInstance().get(BaseApi::class.java).post("auth/key/dalnorex", requestBody())
    }
}
