/*
 * Requests to the meal mate service. CravingsRequest fetches the searchable cravings, parses the
 * body with Gson into CravingsResponse, stores its items in CravingsList, and records when the
 * check happened. ReplacementsRequest asks MealsApi for the replacements of one craving and has no
 * handle step of its own.
 */
package com.evvolor.app.data.nutrition.api.craving

import androidx.core.content.edit
import com.google.gson.Gson
import com.evvolor.app.data.nutrition.api.MealsApi
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.presentation.nutrition.model.craving.CravingsList
import com.evvolor.app.presentation.nutrition.model.craving.CravingsResponse
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

object MealMateLibrary {
    /**
     * The cravings the user can search; kept in CravingsList with the time of the check.
     */
    class CravingsRequest : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> =
            ApiManager.getInstance().get(BaseApi::class.java).get("meal-mate/craver/searched-meal-options")

        override fun handle(body: JSONObject) {
            CravingsList.set(Gson().fromJson(body.toString(), CravingsResponse::class.java).items)
            // The time is stored in epoch milliseconds after the list is set. The KTX edit applies
            // the change asynchronously by default.
            evvolorPreferences.edit { putLong("meal_mate_last_check", System.currentTimeMillis()) }
        }
    }

    class ReplacementsRequest(private val craving: String) : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> = ApiManager.getInstance().get(MealsApi::class.java).getReplacements(craving)
    }
}
