package com.evvolor.weightlib.api

import com.google.gson.Gson
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.weightlib.model.ScaleData
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class WeightRequest(data: ScaleData?, private val score: Int) : ApiRequest<JSONObject>() {
    /**
     * Serialized once at construction. A null ScaleData becomes the string "null".
     */
    private val scaleData: String = Gson().toJson(data)

    override fun allowMultiple(): Boolean {
        return true
    }

    override fun getCall(): Call<JSONObject> {
        val user = UserEvvolor.getInstance()

        var json = JSONObject()
        try {

            // A null ScaleData starts from an empty object; if scaleData is otherwise not a JSON object,
            // the catch leaves json empty, and neither id nor token is added.
            json = if (scaleData == "null") JSONObject() else JSONObject(scaleData)
            json.put("identity_number", user.id)
            json.put("access_token", user.token)

            // Only a positive score is sent; zero or negative omits the field.
            if (score > 0) {
                json.put("weight_leaderboard_scores_to_add", score)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val body = createRequestBody(json)
        return ApiManager.getInstance().get(BaseApi::class.java).post("/user/weight", body)
    }

    override fun handle(response: JSONObject) {

    }
}
