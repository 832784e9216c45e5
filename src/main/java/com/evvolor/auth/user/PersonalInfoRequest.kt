/*
 * Builds a POST call that submits the user's profile to a personal-info path ending in the app
 * type. The JSON body mixes caller-set fields with account and locale values from UserEvvolor, the
 * detected country and the current time-zone offset.
 */
package com.evvolor.auth.user

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.detectCountry
import org.json.JSONObject
import retrofit2.Call

class PersonalInfoRequest: ApiRequest<JSONObject>() {

    /**
     * firstName, lastName and phone must be assigned before getCall, or the lateinit read throws.
     */
    lateinit var firstName: String
    lateinit var lastName: String
    private var gender: Int = 0
    lateinit var phone: String
    private lateinit var startDate: String

    override fun getCall(): Call<JSONObject> {

        // token, id, languageForUser and unitsForUser are read from the UserEvvolor singleton when
        // getCall runs, not when the request is created.
        return ApiManager.getInstance().get(BaseApi::class.java).post("/auth/v-2/personal-info/${Core.getInstance().appType}", this.createRequestBody(JSONObject().apply {
            // Inside this apply, token, id, languageForUser and unitsForUser resolve on the
            // UserEvvolor instance, while put still goes to the outer JSONObject.
            UserEvvolor.getInstance().apply {
                put("access_token", token)
                put("identity_number", id)

                put("first_name", firstName)
                put("last_name", lastName)
                put("gender", gender)
                put("phone", phone)
                put("test_start_date", startDate)
                put("language_id", languageForUser)
                put("iso_fdow", detectCountry())
                put("unit_type_id", unitsForUser)
                put("time_zone", Utils.getCurrentTimeZoneOffset())
            }
        }))
    }
}
