/*
 * Builds a POST call for the user's medications through the BaseApi service from ApiManager.
 */
package com.evvolor.medication.api

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

/**
 * Api request for the user's medications
 */
internal class UserMedicationsRequest() : ApiRequest<JSONObject?>() {
    override fun getCall(): Call<JSONObject?> {
        // The body is built from requestBody with no pairs, so the call itself carries no search
        // or filter values.
        return ApiManager.getInstance().get(BaseApi::class.java).post(
            "medication/get-user-medications",
            requestBody()
        )
    }
}
