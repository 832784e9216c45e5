/*
 * Sends the user's health conditions as a JSON array of integer ids under health_conditions, with
 * getB64Auth passed as an extra argument to post.
 */
package com.evvolor.app.api.request

import android.util.Pair
import com.evvolor.app.api.BaseApi
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class EditHealthConditionsRequest(
    private val healthConditions: List<Int>
) : ApiRequest<JSONObject>() {
    override fun getCall(): Call<JSONObject> {
        val jsonArray = JSONArray(healthConditions)
        // Two BaseApi types meet here: the core interface supplies post, while the app's BaseApi
        // only provides the HEALTH_CONDITIONS path; an empty list is sent as an empty array.
        return ApiManager.getInstance().get(com.evvolor.core.api.BaseApi::class.java)
            .post(
                BaseApi.HEALTH_CONDITIONS,
                getB64Auth(),
                requestBody(Pair.create("health_conditions", jsonArray))
            )
    }
}
