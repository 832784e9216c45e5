package com.evvolor.app.data.nutrition.api.meal

import android.util.Pair
import com.evvolor.app.data.nutrition.api.NutritionAPIServiceImpl
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

/**
 * The food library served by the own backend (FatSecret and the Israeli government library).
 */
object FoodLibrary {
    class MealsSearchRequest(private val searchText: String, private val showBranded: Boolean) : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> = ApiManager.getInstance().get(BaseApi::class.java)
            .post("/meals_reporting/search-food", requestBody(Pair("search_expression", searchText), Pair("show_branded", showBranded)))
    }

    class FoodRequest(private val foodId: Int) : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> = ApiManager.getInstance().get(BaseApi::class.java)
            .post("/meals_reporting/get-food", requestBody(Pair("food_id", foodId)))
    }

    /**
     * The recommended items of the user's type, kept in the preferences when they arrive.
     */
    fun RecipesRequest(userType: Int): ApiRequest<JSONObject> = NutritionAPIServiceImpl.getRecommendedMeals(userType)
}
