/*
 * Builds a POST call for medication search, sending the search text as the "input" pair through
 * the BaseApi service obtained from ApiManager.
 */
package com.evvolor.medication.api

import android.util.Pair
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

/**
 * Api request that searches medications by the given search text
 */
class MedicationsSearchRequest : ApiRequest<JSONObject?>() {

    /**
     * Must be set before getCall runs, since reading an unset lateinit property throws.
     */
    lateinit var searchText: String

    override fun getCall(): Call<JSONObject?> {
        return ApiManager.getInstance().get(BaseApi::class.java).post(
            "/medication/get",
            requestBody(Pair.create("input", searchText))
        )
    }
}
