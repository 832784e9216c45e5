/*
 * Operations that a nutrition data source must provide, each returning an ApiRequest, so callers
 * can switch between the food library implementation and the local-backend one.
 */
package com.evvolor.app.data.nutrition.api

import com.evvolor.core.api.ArrayResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.mealslibrary.models.Meal
import java.io.File
import org.json.JSONObject

/**
 * nutrition api service interface
 */

interface NutritionAPIService {
    /**
     * Free-text food search returning raw JSON results.
     */
    fun search(query: String): ApiRequest<JSONObject>
    fun getIngredients(foodName: String): ApiRequest<JSONObject>
    /**
     * Takes an item identifier rather than a name, unlike getIngredients.
     */
    fun getBrandedIngredients(foodId: String): ApiRequest<JSONObject>
    fun sendImage(image: File): ApiRequest<JSONObject>
    fun getRecommendedMeals(id: Int): ApiRequest<JSONObject>
    fun reportMeal(meal: Meal): ApiRequest<ArrayResult<Meal>>
    fun updateMealGoal(): ApiRequest<JSONObject>
    fun deleteMeal(meal: Meal): ApiRequest<JSONObject>
}
