/*
 * Chooses which food-library backend the app uses and adapts search and ingredient requests,
 * responses and portion lists to it. The choice comes from a JSON string resource whose
 * food_library_source integer Gson maps into this class and then into a FoodLibrarySource, falling
 * back to FatSecret. Each public method re-reads that configuration from Core's context and
 * branches: NutritionX uses the NX request and model types, converted to the shared types through
 * MealsUtils, while any other source uses the FoodLibrary types directly. getInstance caches one
 * parsed configuration behind a lock.
 */
package com.evvolor.app.common.util.nutrition

import android.content.Context
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evvolor.app.data.nutrition.api.meal.FoodLibrary
import com.evvolor.app.data.nutrition.api.nutritionx.NXFoodLibrary
import com.evvolor.app.data.nutrition.model.meal.FoodItem
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestions
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodItem
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodSuggestions
import com.evvolor.app.domains.meals.ui.mealsSearch.step
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.util.AppUtils.toReducedString
import com.evvolor.core.Core
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.FoodLibrarySource
import org.json.JSONException
import org.json.JSONObject

/**
 * type is the raw integer Gson reads from the food_library_source key.
 */
class FoodLibraryConfiguration(
        @SerializedName("food_library_source")
        val type: Int
) {

    /**
     * Mapped afresh on every access through FoodLibrarySource.get.
     */
    private val source: FoodLibrarySource
        get() = FoodLibrarySource.get(type)

    /**
     * True only when the configured source is IsraeliGov.
     */
    fun isLocalSearch(): Boolean = getConfiguration(Core.instance.context).source == FoodLibrarySource.IsraeliGov

    fun searchMealRequest(searchText: String,
                          showBranded: Boolean): ApiRequest<JSONObject> =
            when (getConfiguration(Core.instance.context).source) {
                // The NutritionX request takes only the search text, so showBranded has no effect
                // on this branch.
                FoodLibrarySource.NutritionX -> NXFoodLibrary.MealsSearchRequest(
                    searchText)

                else -> FoodLibrary.MealsSearchRequest(searchText, showBranded)
            }

    fun getIngredientsRequest(food: FoodSuggestion): ApiRequest<JSONObject> =
            when (getConfiguration(Core.instance.context).source) {
                FoodLibrarySource.NutritionX ->  NXFoodLibrary.FoodRequest(food)
                else -> {
                    val foodId = food.foodId
                    // A null or non-numeric foodId becomes 0, for example "123" gives 123 and
                    // "abc" gives 0.
                    val foodIdInt = if (foodId != null) foodId.toIntOrNull() ?: 0 else 0
                    FoodLibrary.FoodRequest(foodIdInt)
                }
            }

    /**
     * Malformed JSON is not caught here, so Gson's parse exception reaches the caller.
     */
    fun getSearchResult(json: String): FoodSuggestions? =
            when (getConfiguration(Core.instance.context).source) {
                FoodLibrarySource.NutritionX -> MealsUtils.parse(
                    Gson().fromJson(json,
                        NXFoodSuggestions::class.java))

                else -> Gson().fromJson(json,
                    FoodSuggestions::class.java)
            }

    fun getIngredientsResults(json: String): Food? =
            when (getConfiguration(Core.instance.context).source) {
                FoodLibrarySource.NutritionX -> MealsUtils.parse(
                    Gson().fromJson(json,
                        NXFoodItem::class.java))

                else -> Gson().fromJson(json, FoodItem::class.java)?.food
            }

    /**
     * NutritionX lists "0.5", then fine steps of 1 over 1 to 1000 and coarser steps of 10 over
     * 1010 to 2000; other sources step by 0.5 from 0.5 to 20, with each value formatted by
     * toReducedString.
     */
    fun getPortionSizes(): List<String> =
            when (getConfiguration(Core.instance.context).source) {
                FoodLibrarySource.NutritionX -> {
                    val first = listOf("0.5")
                    val grams =
                            first + (1f..1000f).step(1f).map {
                                it.toReducedString()
                            }
                    grams + (1010f..2000f).step(10f).map {
                        it.toReducedString()
                    }
                }

                else -> (0.5f..20f).step(0.5f).toList().map { it.toReducedString() }
            }

    companion object {
        /**
         * Used when there is no context or the resource fails with a JSONException.
         */
        private val defaultConfiguration =
                FoodLibraryConfiguration(FoodLibrarySource.FatSecret.source)

        private var instance: FoodLibraryConfiguration? = null
        /**
         * Checks once without the lock and again inside it, so concurrent first callers store a
         * single configuration.
         */
        fun getInstance(): FoodLibraryConfiguration =
                instance ?: synchronized(this) {
                    instance ?: getConfiguration(Core.instance.context).also {
                        instance = it
                    }
                }


        /**
         * A null context returns the default without touching resources.
         */
        private fun getConfiguration(context: Context?): FoodLibraryConfiguration {
            if (context != null) {
                val config = context.getString(R.string.food_library_config)
                return try {
                    Gson().fromJson(config, FoodLibraryConfiguration::class.java)
                } catch (e: JSONException) {
                    defaultConfiguration
                }
            } else {
                return defaultConfiguration
            }
        }
    }
}
