/*
 * Builds a POST request that reports a client-side notification for the current user. getCall()
 * reads the user's id and token from UserEvvolor and adds the key, message, parsed context and
 * display time to one JSON body. It posts that body to a path that ends in the type given to the
 * constructor.
 */
package com.evvolor.app.model

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class ClientSideNotification(
    private val mType: String,
    private val key: String,
    private val message: String,
    private val context: String,
    private val display_time: String
) : ApiRequest<JSONObject>() {
    override fun getCall(): Call<JSONObject> {
        val user = UserEvvolor.getInstance()
        val jsonObject = JSONObject()
        jsonObject.put("identity_number", user.id)
        jsonObject.put("access_token", user.token)
        jsonObject.put("key", key)
        jsonObject.put("message", message)
        // The context string must hold a JSON object, since JSONObject throws JSONException on
        // anything else. getCall therefore fails before any request is built.
        jsonObject.put("context", JSONObject(context))
        jsonObject.put("display_time", display_time)

        val body = createRequestBody(jsonObject)
        // mType is put into the path as it is, so "weight" gives notification/client-side/weight.
        return ApiManager.getInstance()[BaseApi::class.java]
            .post("notification/client-side/$mType", body)
    }

    companion object {
        @Transient
        val WEIGHT_TYPE = "weight"

        @Transient
        private val MEAL_TYPE = "meal"

        @Transient
        private val CHALLENGE_SUCCESS_TYPE = "challenge_success"
    }
}
