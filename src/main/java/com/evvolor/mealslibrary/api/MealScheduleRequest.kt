/*
 * Uploads every meals schedule stored locally, along with the user's identity number and access
 * token, to the store-meals-schedule endpoint.
 */
package com.evvolor.mealslibrary.api

import com.google.gson.Gson
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealSchedule
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

/**
 * Sends the locally stored meals schedule to the server.
 */
class MealScheduleRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        // The schedules are read synchronously, so building the call blocks whichever thread calls
        // getCall until the query returns.
        val mealsPref: List<MealSchedule> = MealsDatabase.getInstance().mealsScheduleDao.getAllSchedulesSync()
        val json = JSONObject()
        val item = UserEvvolor.getInstance()
        json.put("identity_number", item.id)
        json.put("access_token", item.token)
        // The list is serialized with Gson and parsed back into a JSONArray so it nests as an
        // array rather than a string. An empty table is sent as [].
        json.put("meals", JSONArray(Gson().toJson(mealsPref)))
        return ApiManager.getInstance().get(BaseApi::class.java)
                .post("/tracking-for-success-v2/store-meals-schedule", createRequestBody(json))
    }
}
