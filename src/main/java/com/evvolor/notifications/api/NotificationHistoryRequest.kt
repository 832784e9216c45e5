/*
 * Builds a POST call to "notification/get/all" whose JSON body carries the current user's identity
 * number and access token.
 */
package com.evvolor.notifications.api

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class NotificationHistoryRequest : ApiRequest<JSONObject>() {
    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject> {
        // The id and token are read from the UserEvvolor singleton each time getCall runs.
        val data = JSONObject()
        data.put("identity_number", UserEvvolor.getInstance().id)
        data.put("access_token", UserEvvolor.getInstance().token)

        return ApiManager.getInstance()
            .get(BaseApi::class.java)
            .post("notification/get/all", createRequestBody(data))
    }
}
