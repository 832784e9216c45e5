package com.evvolor.app.data.nutrition.api.nutritionx

import com.evvolor.app.data.nutrition.api.NutritionAPIServiceImpl
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject

/**
 * The nutrition search service's requests, in the food library's form.
 */
object NXFoodLibrary {
    fun MealsSearchRequest(searchText: String): ApiRequest<JSONObject> = NutritionAPIServiceImpl.search(searchText)

    /**
     * Branded foods are read by their item id, common ones by name.
     */
    fun FoodRequest(food: FoodSuggestion): ApiRequest<JSONObject> =
        if (MealsUtils.isBranded(food)) NutritionAPIServiceImpl.getBrandedIngredients(food.foodId.orEmpty())
        else NutritionAPIServiceImpl.getIngredients(food.foodName)
}
