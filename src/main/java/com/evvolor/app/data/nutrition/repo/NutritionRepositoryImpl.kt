/*
 * Wraps callback-style nutrition API requests in suspend functions with suspendCoroutine. Gson
 * parses the raw response bodies, and NutritionSearchMapper turns them into app types. Search and
 * food lookup each call a private perform step, and AppUtils.isSuccessful checks its result before
 * mapping. A meal report stores the meal locally before sending it. A successful report or delete
 * also triggers a meal goal update whose result no caller waits for.
 */
package com.evvolor.app.data.nutrition.repo

import com.google.gson.Gson
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.data.nutrition.api.NutritionAPIService
import com.evvolor.app.data.nutrition.api.NutritionAPIServiceImpl
import com.evvolor.app.data.nutrition.model.meal.RecommendedFood
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodItem
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodSuggestions
import com.evvolor.app.domain.nutrition.mapper.NutritionSearchMapper
import com.evvolor.app.domain.nutrition.repository.NutritionRepository
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.app.presentation.nutrition.util.isEnabled
import com.evvolor.app.util.AppUtils
import com.evvolor.core.api.callbacks.GeneralContinuationArrayResultCallback
import com.evvolor.core.api.callbacks.GeneralContinuationCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.resource.Resource
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal
import kotlin.coroutines.suspendCoroutine

class NutritionRepositoryImpl : NutritionRepository {

    /**
     * The getter returns the NutritionAPIServiceImpl object on every access instead of holding a
     * stored instance.
     */
    private val apiService: NutritionAPIService
        get() = NutritionAPIServiceImpl

    override suspend fun search(query: String): Resource<List<SearchableFoodItem>> {
        val response = performSearch(query)
        return if (AppUtils.isSuccessful(response)) {
            Resource.success(NutritionSearchMapper.toSearchableFoodItems(response.data))
        } else {
            // A failed response with no message produces an error with an empty message.
            Resource.error(response.message ?: "", null)
        }
    }

    /**
     * Suspends until GeneralContinuationCallback resumes cont, and the lambda parses the response
     * body into NXFoodSuggestions.
     */
    private suspend fun performSearch(query: String): Resource<NXFoodSuggestions> = suspendCoroutine { cont ->
        apiService.search(query).enqueue(GeneralContinuationCallback(cont) { response ->
            Gson().fromJson(response, NXFoodSuggestions::class.java)
        })
    }

    override suspend fun getFood(item: SearchableFoodItem): Resource<Food> {
        val res = performGetFood(item)
        return if (AppUtils.isSuccessful(res)) {
            val food = NutritionSearchMapper.toFood(res.data)
            // The mapper can return null even for a successful response, and that case becomes an
            // error carrying the response message.
            if (food != null) {
                Resource.success(food)
            } else {
                Resource.error(res.message ?: "", null)
            }
        } else {
            Resource.error(res.message ?: "", null)
        }
    }

    private suspend fun performGetFood(item: SearchableFoodItem): Resource<NXFoodItem> = suspendCoroutine { cont ->
        val service = apiService

        // Branded and generic items use different endpoints, both keyed by the same item id.
        val req = if (item.isBranded) {
            service.getBrandedIngredients(item.id)
        } else {
            service.getIngredients(item.id)
        }

        req.enqueue(GeneralContinuationCallback(cont) { response ->
            Gson().fromJson(response, NXFoodItem::class.java)
        })
    }

    override fun fetchRecommendedMeals(page: Int) {
        val req = apiService.getRecommendedMeals(page)
        // Nothing is returned to the caller, because the request's defaultCallback handles the
        // response.
        req.enqueue(req.defaultCallback)
    }

    override fun getRecommendedItems(): List<SearchableFoodItem> {
        val preferences = getEvvolorPreferences()
        // Parses cached JSON from preferences, and a missing key or a null parse result gives an
        // empty list.
        return preferences.getString("recommended_meals_list", null)?.let { json ->
            Gson().fromJson(json, RecommendedFood::class.java)?.recommendedValues?.map {
                NutritionSearchMapper.toSearchableFoodItem(it)
            }
        } ?: arrayListOf()
    }

    override fun getRecentSearchCount(): Int {
        return getEvvolorPreferences().getInt("recent_search_count", 0)
    }

    override suspend fun reportMeal(meal: Meal, goal: MealGoal?): Resource<List<Meal>> {
        val res = performReportMeal(meal)

        // The goal is updated only after a successful report with a non-null, enabled goal, and
        // the report result is returned in every case.
        if (AppUtils.isSuccessful(res) && goal != null && goal.isEnabled())
            updateMealGoal()

        return res
    }

    private suspend fun performReportMeal(meal: Meal): Resource<List<Meal>> = suspendCoroutine { cont ->
        MealsDatabase.getInstance().mealsDao.insertMeals(arrayListOf(meal))
        val req = apiService.reportMeal(meal)

        // SaveCallback wraps RenewTokenCallback, which wraps the callback that resumes cont with
        // the resulting meal list.
        req.enqueue(
            SaveCallback(
                RenewTokenCallback(
                    GeneralContinuationArrayResultCallback(cont, req),
                    req
                ),
                req
            )
        )
    }

    fun updateMealGoal() {
        val req = apiService.updateMealGoal()
        req.enqueue(RenewTokenCallback(req.defaultCallback, req))
    }

    override suspend fun deleteMeal(meal: Meal): Resource<Boolean> {
        // Fall back to the stored copy of the meal to find its server id
        val id = meal.serverId ?: meal.reportedAt?.let {
            // first() throws when no stored meal has this reportedAt.
            MealsDatabase.getInstance().mealsDao.getMealByReportedAt(it).first().serverId
        }

        // A null or non-positive id skips the server request and reports success, for example a
        // null id becomes 0 and returns success(true).
        return if ((id ?: 0) > 0) {
            // The goal is refreshed only after a successful server delete.
            performMealDelete(meal).also {
                if (AppUtils.isSuccessful(it))
                    updateMealGoal()
            }
        } else {
            Resource.success(true)
        }
    }

    private suspend fun performMealDelete(meal: Meal) = suspendCoroutine<Resource<Boolean>> { cont ->
        apiService.deleteMeal(meal).enqueue(GeneralContinuationCallback(cont) {
            // The response body is ignored, and any success is mapped to true.
            return@GeneralContinuationCallback true
        })
    }
}
