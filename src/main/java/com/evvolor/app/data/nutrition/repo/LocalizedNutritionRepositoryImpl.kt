/*
 * Implements NutritionRepository by sending search and food-detail requests to LocalAPIServiceImpl
 * and parsing the JSON with Gson. Meal, recommendation and recent-search calls are passed to a
 * private NutritionRepositoryImpl. Each request is turned from a callback into a suspend function
 * through suspendCoroutine and GeneralContinuationCallback. Results come back as Resource, and a
 * missing error message becomes an empty string. For food details, one branded flag picks both the
 * endpoint and the parser.
 */
package com.evvolor.app.data.nutrition.repo

import com.google.gson.Gson
import com.evvolor.app.data.nutrition.api.LocalAPIServiceImpl
import com.evvolor.app.data.nutrition.api.NutritionAPIService
import com.evvolor.app.data.nutrition.model.localized.LocalizedSearchResponse
import com.evvolor.app.data.nutrition.model.meal.FoodItem
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodItem
import com.evvolor.app.domain.nutrition.mapper.NutritionSearchMapper
import com.evvolor.app.domain.nutrition.repository.NutritionRepository
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.app.util.AppUtils.isSuccessful
import com.evvolor.core.api.callbacks.GeneralContinuationCallback
import com.evvolor.core.resource.Resource
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal
import kotlin.coroutines.suspendCoroutine

class LocalizedNutritionRepositoryImpl: NutritionRepository {
    /**
     * Takes every call that is not search or food detail; each repository object creates its own
     * instance.
     */
    private val nutritionRepositoryImplInstance = NutritionRepositoryImpl()

    private fun getApiService(): NutritionAPIService {
        return LocalAPIServiceImpl
    }

    override suspend fun search(query: String): Resource<List<SearchableFoodItem>> {
        val searchResults = performSearch(query)
        if (!searchResults.isSuccessful()) {
            // A failed search returns an error with no data, so no partial list is built.
            return Resource.error(searchResults.message ?: "", null)
        }
        val mappedResults = arrayListOf<SearchableFoodItem>()
        // The single item comes first when present, then the branded foods in response order; a
        // successful response with neither gives an empty list.
        searchResults.data?.let {
            it.item?.let { item ->
                val mappedItem = NutritionSearchMapper.toSearchableFoodItem(item)
                mappedResults.add(mappedItem)
            }
            it.branded?.food?.let { items ->
                mappedResults.addAll(items.map { item ->
                    NutritionSearchMapper.toSearchableFoodItem(item)
                })
            }
        }
        return Resource.success(mappedResults)
    }

    private suspend fun performSearch(query: String): Resource<LocalizedSearchResponse> {
        return suspendCoroutine { emitter ->
            getApiService().search(query).enqueue(GeneralContinuationCallback(emitter, {
                Gson().fromJson(it, LocalizedSearchResponse::class.java)
            }))
        }
    }

    override suspend fun getFood(item: SearchableFoodItem): Resource<Food> {
        val getFoodResult = performGetFood(item)
        return if (getFoodResult.isSuccessful()) {
            // A success whose parsed food is null becomes an error, so callers always get data
            // when success is reported.
            getFoodResult.data?.let { Resource.success(it) } ?: Resource.error(getFoodResult.message ?: "", null)
        } else {
            Resource.error(getFoodResult.message ?: "", null)
        }
    }

    /**
     * Branded items are looked up by cached food id, others by cached food name; both fall back to
     * item.id when nothing is cached.
     */
    private fun getFoodId(item: SearchableFoodItem): String {
        return if (item.isManualBranded()) {
            item.cachedFood?.foodId ?: item.id
        } else {
            item.cachedFood?.foodName ?: item.id
        }
    }

    private fun isCachedBranded(item: SearchableFoodItem): Boolean {
        return item.cachedFood?.let {
            // A cached food counts as branded when it has no chosen localized name and a non-empty
            // id; with no cached food the result is false.
            it.chosenLocalizedName == null && it.foodId.isNotEmpty()
        } ?: false
    }

    private fun SearchableFoodItem.isManualBranded() = this.isBranded || isCachedBranded(this)

    private suspend fun performGetFood(item: SearchableFoodItem): Resource<Food?> {
        return suspendCoroutine { emitter ->
            val foodId = getFoodId(item)
            val isBranded = item.isManualBranded()
            val request = if (isBranded) {
                getApiService().getBrandedIngredients(foodId)
            } else {
                getApiService().getIngredients(foodId)
            }
            request.enqueue(GeneralContinuationCallback(emitter, {
                // Branded bodies parse as FoodItem; others parse as NXFoodItem through the mapper,
                // which may return null.
                if (isBranded) {
                    parseLocalFood(it)
                } else {
                    parseNutritionFood(it)
                }
            }))
        }
    }

    override fun fetchRecommendedMeals(count: Int) {
        nutritionRepositoryImplInstance.fetchRecommendedMeals(count)
    }

    override fun getRecommendedItems(): List<SearchableFoodItem> {
        return nutritionRepositoryImplInstance.getRecommendedItems()
    }

    override fun getRecentSearchCount(): Int {
        return nutritionRepositoryImplInstance.getRecentSearchCount()
    }

    override suspend fun reportMeal(meal: Meal, previousMealGoal: MealGoal?): Resource<List<Meal>> {
        return nutritionRepositoryImplInstance.reportMeal(meal, previousMealGoal)
    }

    override suspend fun deleteMeal(meal: Meal): Resource<Boolean> {
        return nutritionRepositoryImplInstance.deleteMeal(meal)
    }

    private fun parseNutritionFood(result: String): Food? {
        val response = Gson().fromJson(result, NXFoodItem::class.java)
        return NutritionSearchMapper.toFood(response)
    }

    private fun parseLocalFood(result: String): Food {
        val response = Gson().fromJson(result, FoodItem::class.java)
        val food = response.food
        // initDefaults is called on every locally parsed food before it is returned; the
        // NutritionX path never calls it.
        food.initDefaults()
        return food
    }
}
