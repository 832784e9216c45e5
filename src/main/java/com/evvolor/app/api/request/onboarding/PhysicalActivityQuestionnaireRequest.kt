/*
 * Posts the physical activity questionnaire: level, places and activity types are nested under one
 * object beside the top-level access token.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class PhysicalActivityQuestionnaireRequest(private val level: Int?, private val places: List<Int>?, private val types: List<Any>, private val otherTypes: List<String>)
    : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val json = JSONObject()
        val userEvvolor = UserEvvolor.getInstance()
        json.put("access_token", userEvvolor.token)
        val subJson = JSONObject()
        // A null level drops its key, while a null places list becomes an empty JSON array, so
        // physical_activity_places is always present.
        subJson.put("physical_activity_level_id", level)
        subJson.put("physical_activity_places", JSONArray(places))
        // types accepts elements of any type, and they go into the array as given; otherTypes is a
        // list of strings.
        subJson.put("physical_activity_types", JSONArray(types))
        subJson.put("physical_activity_other_types", JSONArray(otherTypes))
        json.put("physical_activity_questionnaires", subJson)

        return ApiManager.getInstance().get(BaseApi::class.java)
                .post("user/personal-info/set-physical-activity-questionnaire-calc-plans", createRequestBody(json))
    }
}
