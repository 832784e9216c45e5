/*
 * Variant of the nutrition service that sends text search and branded-item lookups to the app's
 * own backend through ApiManager. The ingredient, image, recommendation and meal calls are
 * delegated unchanged to NutritionAPIServiceImpl. Each request is built lazily: the locale and the
 * user's token are read only when getCall runs, not when the request object is created.
 */
package com.evvolor.app.data.nutrition.api

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.ArrayResult
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.mealslibrary.models.Meal
import java.io.File
import org.json.JSONObject
import retrofit2.Call

object LocalAPIServiceImpl : NutritionAPIService {
    /**
     * Backend client shared by both requests built here; the food library client is not used
     * directly in this object.
     */
    private val swcApiManager: ApiManager = ApiManager.getInstance()

    override fun search(query: String): ApiRequest<JSONObject> = object : ApiRequest<JSONObject>() {
        // The locale goes into the URL path and the query into the "item" parameter, matching
        // MealsApi.getLocalBranded.
        override fun getCall(): Call<JSONObject> = swcApiManager.get(MealsApi::class.java).getLocalBranded(getLocale(), query)
    }

    /**
     * Plain-name ingredient lookups still go to the food library through the other implementation.
     */
    override fun getIngredients(foodName: String): ApiRequest<JSONObject> = NutritionAPIServiceImpl.getIngredients(foodName)

    override fun getBrandedIngredients(foodId: String): ApiRequest<JSONObject> = object : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            val item = JSONObject()
            val user = UserEvvolor.getInstance()


            // The item id and the current user's token travel together in one JSON body, so the
            // endpoint receives them as a single object.
            item.put("item_id", foodId)
            item.put("access_token", user.token)

            return swcApiManager.get(BaseApi::class.java).post("/meals_reporting/get-item-ingredients", createRequestBody(item))
        }
    }

    override fun sendImage(image: File): ApiRequest<JSONObject> = NutritionAPIServiceImpl.sendImage(image)

    override fun getRecommendedMeals(id: Int): ApiRequest<JSONObject> = NutritionAPIServiceImpl.getRecommendedMeals(id)

    override fun reportMeal(meal: Meal): ApiRequest<ArrayResult<Meal>> = NutritionAPIServiceImpl.reportMeal(meal)

    override fun updateMealGoal(): ApiRequest<JSONObject> = NutritionAPIServiceImpl.updateMealGoal()

    override fun deleteMeal(meal: Meal): ApiRequest<JSONObject> = NutritionAPIServiceImpl.deleteMeal(meal)

    /**
     * This locale table also covers Hebrew, returning "he", which
     * NutritionAPIServiceImpl.getLocale does not; every other language gets "en_US".
     */
    private fun getLocale() = when (Dictionary.getLanguageId()) {
        Dictionary.Language.Dutch.getId() -> "nl_NL"

        Dictionary.Language.HEBREW.getId() -> "he"

        else -> "en_US"
    }
}
