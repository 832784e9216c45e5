/*
 * Groups three requests for the user's weight goal: Set, SetAchieved and Get. Each one reads the
 * current access token when getCall runs, posts a JSON body to its own path, and returns the call
 * without handling the response itself.
 */
package com.evvolor.weightlib.api

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class WeightGoalRequest {

    /**
     * Null optional arguments are left out of the body, and org.json's put also removes
     * weight_goal when weightGoal is null.
     */
    class Set(private val weightGoal: Float?, private val snoozeDate: String? = null, private val maintenance: Boolean? = null) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            val user = UserEvvolor.getInstance()

            json.put("access_token", user.token)
            json.put("weight_goal", weightGoal)
            snoozeDate?.let { json.put("snooze_date", it) }
            maintenance?.let { json.put("maintenance", it) }

            val body = createRequestBody(json)
            return ApiManager.getInstance().get(BaseApi::class.java).post("/user/weight/set-user-goal", body)
        }
    }

    class SetAchieved(private val achieved: Boolean, private val snoozeDate: String?) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            val user = UserEvvolor.getInstance()

            json.put("access_token", user.token)
            // A null snoozeDate leaves snooze_date absent rather than sent as null, since
            // org.json's put removes the key.
            json.put("snooze_date", snoozeDate)
            json.put("achieved", achieved)

            val body = createRequestBody(json)
            return ApiManager.getInstance().get(BaseApi::class.java).post("/user/weight/set-user-goal-status", body)
        }
    }

    class Get : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            val user = UserEvvolor.getInstance()

            // The access token is the only field sent in this request.
            json.put("access_token", user.token)

            val body = createRequestBody(json)
            return ApiManager.getInstance().get(BaseApi::class.java).post("/user/weight/get-user-goal", body)
        }
    }
}
