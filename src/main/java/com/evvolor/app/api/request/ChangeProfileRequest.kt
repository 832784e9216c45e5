/*
 * Sends a partial profile update to user/set-user-personalized-data: every constructor argument
 * defaults to null, and only the ones given become key/value pairs, so a caller can change one
 * field without resending the rest.
 */
package com.evvolor.app.api.request

import android.util.Pair
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class ChangeProfileRequest(
    private val firstName: String? = null,
    private val lastName: String? = null,
    private val email: String? = null,
    private val phone: String? = null,
    private val birthDate: String? = null,
    private val gender: Int? = null,
    private val initWeight: Float? = null,
    private val zipCode: String? = null,
    private val bmi: Float? = null,
    private val circumference: Float? = null
) : ApiRequest<JSONObject>() {
    override fun getCall(): Call<JSONObject> {
        // Pairs are appended in the order of the lines below, not the constructor order; for
        // example gender = 1 and bmi = 22.5f yield gender then bmi, and birthDate lands after
        // gender.
        val requestBody = mutableListOf<Pair<String, Any>>()
        firstName?.let { requestBody.add(Pair.create("first_name", it)) }
        lastName?.let { requestBody.add(Pair.create("last_name", it)) }
        email?.let { requestBody.add(Pair.create("email", it)) }
        phone?.let { requestBody.add(Pair.create("phone", it)) }
        gender?.let { requestBody.add(Pair.create("gender", it)) }
        birthDate?.let { requestBody.add(Pair.create("date_of_birth", it)) }
        initWeight?.let { requestBody.add(Pair.create("initial_weight", it)) }
        bmi?.let { requestBody.add(Pair.create("bmi", it)) }
        zipCode?.let { requestBody.add(Pair.create("zip_code", it)) }
        circumference?.let { requestBody.add(Pair.create("circumference", it)) }
        // With every argument null the list is empty and requestBody receives no pairs; values
        // keep their own types, so gender stays an Int and the weights stay Floats.
        return ApiManager.getInstance().get(BaseApi::class.java).post("user/set-user-personalized-data", requestBody(*requestBody.toTypedArray()))
    }
}
