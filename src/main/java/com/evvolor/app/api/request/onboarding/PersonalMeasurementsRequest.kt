/*
 * Posts height and weight, kept as strings, together with the user's id and access token.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class PersonalMeasurementsRequest(private val height: String?, private val weight: String?) : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val json = JSONObject()
        val userEvvolor = UserEvvolor.getInstance()
        json.put("access_token", userEvvolor.token)
        json.put("identity_number", userEvvolor.id)
        json.put("height", height)
        json.put("weight", weight)
        // The path ends with the app type from Core, so each app type reaches its own endpoint; a
        // null height or weight drops its key from the body.
        return ApiManager.getInstance().get(BaseApi::class.java)
                .post("/user/v-2/personal-measurments/" + Core.getInstance().appType, createRequestBody(json))

    }
}
