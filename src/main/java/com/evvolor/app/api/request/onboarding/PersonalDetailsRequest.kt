/*
 * Sends the user's name, gender and birth date, with the stored access token, to the app
 * registration endpoint.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import java.util.Date
import org.json.JSONObject
import retrofit2.Call

class PersonalDetailsRequest(private val firstName: String, private val lastName: String,
                             private val birthDate: Date, private val gender: Int) : ApiRequest<JSONObject>() {

    override fun getCall() : Call<JSONObject> {
        val json = JSONObject()
        // The Date is turned into text by the toServerString extension from AppUtils, which with
        // brings into scope; the format is defined there.
        json.put("date_of_birth", with(AppUtils) { birthDate.toServerString() })
        // gender is a non-null Int, so it is always in the body.
        json.put("gender", gender)
        json.put("first_name", firstName)
        json.put("last_name", lastName)
        json.put("access_token", UserEvvolor.getInstance().token)


        return ApiManager.getInstance().get(BaseApi::class.java).post("api/app-registration", createRequestBody(json))
    }
}
