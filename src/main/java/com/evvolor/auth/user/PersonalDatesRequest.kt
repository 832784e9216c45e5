/*
 * Builds a POST call that sends the user's birth date and diabetes diagnosis date, together with
 * the token and id from UserEvvolor, to a personal-dates path ending in the app type.
 */
package com.evvolor.auth.user

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class PersonalDatesRequest: ApiRequest<JSONObject>() {

    /**
     * Both dates must be set before getCall runs, since reading an unset lateinit property throws.
     */
    lateinit var diagnosis: String
    lateinit var dateOfBirth: String

    override fun getCall(): Call<JSONObject> {

        return ApiManager.getInstance().get(BaseApi::class.java).post("/user/v-2/personal-dates/${Core.getInstance().appType}", this.createRequestBody(JSONObject().apply {
            UserEvvolor.getInstance().apply {
                put("access_token", token)
                put("identity_number", id)
                put("date_of_birth", dateOfBirth)
                put("date_of_diabetes_diagnosis", diagnosis)
            }
        }))
    }
}
