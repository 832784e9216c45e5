/*
 * Builds and posts the meals questionnaire: the access token goes at the top level and the four
 * answers are nested under meals_questionnaires.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class MealQuestionaireRequest(focus: Int?, challenge: Int?, location: Int?, restrictions: List<Int>?) : ApiRequest<JSONObject>() {

    private var focus: Int? = null
    private var challenge: Int? = null
    private var location: Int? = null
    private var restrictions: List<Int>? = null

    /**
     * Copies the constructor arguments into the private fields that getCall reads.
     */
    init {
        this.focus = focus
        this.challenge = challenge
        this.location = location
        this.restrictions = restrictions
    }

    override fun getCall() : Call<JSONObject> {
        val userEvvolor = UserEvvolor.getInstance()
        val json = JSONObject()
        json.put("access_token", userEvvolor.token)
        val subJson = JSONObject()
        // A null id passed to JSONObject.put drops the key, so an unanswered question is left out
        // rather than sent as null.
        subJson.put("meals_focus_choice_id", focus)
        subJson.put("meals_challenge_id", challenge)
        subJson.put("meals_tempt_location_id", location)
        // A null restrictions list becomes an empty JSON array, so meals_diet_restriction is
        // always sent.
        subJson.put("meals_diet_restriction", JSONArray(restrictions))
        json.put("meals_questionnaires", subJson)

        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("user/personal-info/set-meals-questionnaire", createRequestBody(json))
    }
}
