/*
 * Defines the nutrition data contract: synchronous reads of recommended items and the
 * recent-search count, plus suspend search, food lookup, meal reporting and meal deletion, each
 * returning a Resource. A companion factory chooses the implementation.
 */
package com.evvolor.app.domain.nutrition.repository

import com.evvolor.app.data.nutrition.repo.LocalizedNutritionRepositoryImpl
import com.evvolor.app.data.nutrition.repo.NutritionRepositoryImpl
import com.evvolor.app.domain.nutrition.feature.NutritionBrandedSearchFeature
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.core.resource.Resource
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal

interface NutritionRepository {
    fun getRecommendedItems(): List<SearchableFoodItem>
    fun getRecentSearchCount(): Int

    fun fetchRecommendedMeals(limit: Int)
    suspend fun search(query: String): Resource<List<SearchableFoodItem>>
    suspend fun getFood(searchableFoodItem: SearchableFoodItem): Resource<Food>
    suspend fun reportMeal(meal: Meal, mealGoal: MealGoal?): Resource<List<Meal>>
    suspend fun deleteMeal(meal: Meal): Resource<Boolean>

    companion object {
        // Checks the feature on every call: the localized implementation is returned when the
        // feature is available, and the default one otherwise.
        fun getImplementation(): NutritionRepository =
            if (NutritionBrandedSearchFeature.isFeatureAvailable()) {
                LocalizedNutritionRepositoryImpl()
            } else {
                NutritionRepositoryImpl()
            }
    }
}
