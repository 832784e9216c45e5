/*
 * Builds the open-features request from the user's id and token, the stored features version (0
 * before any reply) and the app version, and passes its reply to OpenFeaturesManager as an update.
 */
package com.evvolor.core.openFeatures

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.BuildConfigExt

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class OpenFeaturesRequest : ApiRequest<JSONObject>() {

    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject> {
        val data = JSONObject()
        data.put("identity_number", UserEvvolor.getInstance().id)
        data.put("access_token", UserEvvolor.getInstance().token)
        data.put("current_open_features_version", Core.getInstance().sharedPreferences.getInt("current_open_features_version", 0))
        data.put("app_version", BuildConfigExt.APP_VERSION())

        return ApiManager.getInstance().get(BaseApi::class.java).post("/app/get-open-features", createRequestBody(data))
    }

    override fun handle(response: JSONObject) {
        // isUpdateData is true here, so features that were stored as disabled and are now enabled
        // are saved as diff_features.
        OpenFeaturesManager.getInstance().handleResponse(response, true)
    }

}
