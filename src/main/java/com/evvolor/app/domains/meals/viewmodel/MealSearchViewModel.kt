/*
 * Runs meal search by merging server results with a prefilled list built from recently logged
 * foods and recommended foods stored in preferences. getSearchResults debounces typing for 750 ms
 * before it sends a request. A response for text that is no longer current is dropped; otherwise
 * results starting with the text are moved to the front, and the prefilled list is filtered to
 * entries containing the text. allResults puts the prefilled entries (filtered or full) ahead of
 * the server results and drops duplicate foodIds. The remaining methods read preference timestamps
 * to decide whether recommended foods or cravings are due, and enqueue those requests.
 */
package com.evvolor.app.domains.meals.viewmodel

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.google.gson.Gson
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.common.util.nutrition.FoodLibraryConfiguration
import com.evvolor.app.data.nutrition.api.craving.MealMateLibrary.CravingsRequest
import com.evvolor.app.data.nutrition.api.meal.FoodLibrary.RecipesRequest
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.app.data.nutrition.model.meal.RecommendedFood
import com.evvolor.app.features.MealFeatures
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.NotEmptyOr
import com.evvolor.core.utils.combineWith
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.FoodLibrarySource
import com.evvolor.mealslibrary.models.Meal

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class MealSearchViewModel : ViewModel() {
    private val mHandler = Handler(Looper.getMainLooper())

    @JvmField
    val searchResults = MediatorLiveData<List<FoodSuggestion>?>()
    /**
     * Parsed once, when the view model is built, from the stored recommendations JSON.
     * hidePrefilled replaces it with an empty list.
     */
    private var preFilledIngredients: MutableList<FoodSuggestion> = initPreFilled()
    val searchedPreFilled = MediatorLiveData<List<FoodSuggestion>?>()

    private val amountOfHistory = evvolorPreferences.getInt("recent_search_count", 0)

    /**
     * Asks for amountOfHistory * 2 meals, and getRecentSearches then keeps at most amountOfHistory
     * foods. With a count of 0, no recent foods appear.
     */
    private val lastXMeals = MealsDatabase.getInstance().mealsDao.getLastMeals(amountOfHistory * 2)
    private val lastFoods = lastXMeals.map { getRecentSearches(it) }
    /**
     * Recent foods come first. distinctBy keeps the first entry for each foodId, so a recent food
     * wins over a recommended food that has the same id.
     */
    val preFilledList = lastFoods.map { it.plus(preFilledIngredients).distinctBy { food -> food.foodId } }

    /**
     * Uses the filtered prefilled list if one is set, else the full preFilledList, else the raw
     * recommendations, and then appends the server results. Example: prefilled [A, B] and results
     * [B, C] give [A, B, C].
     */
    val allResults = searchResults.combineWith(searchedPreFilled) { results: List<FoodSuggestion>?, preResults ->
        var resultsAndPre = preResults ?: preFilledList.value ?: preFilledIngredients
        resultsAndPre = resultsAndPre.plus(results ?: mutableListOf())
        resultsAndPre.distinctBy { it.foodId }
    }

    var searchText: String = ""
        private set

    private fun getRecentSearches(items: List<Meal>): MutableList<FoodSuggestion> {
        // Skips meals from the FatSecret source, flattens their foods, removes duplicate ids and
        // keeps the first amountOfHistory foods. Null names, types and brands become empty
        // strings.
        return items.filter { it.foodLib != FoodLibrarySource.FatSecret }
            .flatMap { it.foodItems }
            .distinctBy { it.foodId }
            .take(amountOfHistory)
            .mapNotNull { food ->
                food.let {
                    FoodSuggestion(it.foodId, it.foodName
                            ?: "", it.foodType ?: "", it.brandName ?: "", "", it)
                }
            }.toMutableList()
    }

    private fun initPreFilled(): MutableList<FoodSuggestion> {
        val list = evvolorPreferences.getString("recommended_meals_list", null)
        // When the stored JSON is absent or yields no recommendedValues, the result is an empty
        // list. When NotEmptyOr gives null for the id, foodName is used as the id.
        return Gson().fromJson(list, RecommendedFood::class.java)?.recommendedValues?.map { food ->
            FoodSuggestion(
                food.foodId?.NotEmptyOr() ?: food.foodName,
                food.foodName,
                food.foodType,
                food.brandName,
                "",
                null,
                food.isBranded)
        }?.toMutableList() ?: mutableListOf()
    }

    init {
        // If preFilledList holds no value yet, searchedPreFilled becomes null and allResults falls
        // back to the next source.
        clear()
    }

    fun hidePrefilled() {
        preFilledIngredients = mutableListOf()
        clear()
    }

    /**
     * Looks only at the recommended foods, not at the recent ones.
     */
    fun hasIngredients() = preFilledIngredients.isNotEmpty()

    fun clear() {
        searchResults.value = mutableListOf()
        searchedPreFilled.value = preFilledList.value
    }

    fun getSearchResults(text: String, isCheckMyFoodModule: Boolean) {
        searchText = text
        // One-character text leaves the current results as they are. Only empty text clears them.
        if (!isValidSearch(text)) {
            if (text.isEmpty()) {
                clear()
            }
            return
        }
        // Debounce: only the last text typed within 750 ms is sent to the server
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({ doServerSearch(text, isCheckMyFoodModule) }, 750)
    }

    fun isValidSearch(text: String) = text.length >= 2

    private fun doServerSearch(text: String, isCheckMyFoodModule: Boolean) {
        val searchApi = FoodLibraryConfiguration.getInstance().searchMealRequest(text, isCheckMyFoodModule)
        val callback = RenewTokenCallback(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject) {
                // searchText holds the latest typed text, so a response for an older query is
                // ignored.
                if (searchText != text || response.has("error") || response.has("evvolor_error")) return
                val searchResult = FoodLibraryConfiguration.getInstance().getSearchResult(response.toString())
                if (searchResult != null) {
                    // Results whose name starts with the search text come first
                    val ordered = ArrayList<FoodSuggestion>()
                    val others = ArrayList<FoodSuggestion>()

                    searchResult.foods?.food?.let {
                        for (food in it) {
                            // startsWith is case-sensitive, so "app" does not move "Apple" to the
                            // front.
                            if (food.foodName.startsWith(text)) {
                                ordered.add(food)
                            } else {
                                others.add(food)
                            }
                        }
                        ordered.addAll(others)
                    }
                    searchResults.postValue(ordered.ifEmpty { mutableListOf() })
                }
                // Runs even when searchResult is null. The match is case-insensitive on the name
                // and brand joined without a separator, so "Apple" + "Acme" becomes "appleacme"
                // and matches "leac".
                searchedPreFilled.postValue(preFilledList.value?.filter { (it.foodName + it.brandName).lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault())) })
            }

            override fun failure(message: String?) {
                // A null value reaches allResults as an empty server list, so only prefilled
                // entries remain.
                searchResults.value = null
            }
        }, searchApi)
        searchApi.enqueue(callback)
    }

    fun shouldGetPrefilledIngredients(): Boolean {
        val type = evvolorPreferences.getInt("recommended_meals_type_id", 0)
        val checkIntervalDays = evvolorPreferences.getInt("recommended_meals_check_interval_days", -1)
        val lastCheck = evvolorPreferences.getLong("recommended_meals_last_check", 0)
        // Due when the type is positive, the interval is not negative, and either no check was
        // ever stored (0) or more than the interval in days has passed. Example: with an interval
        // of 7 and a last check 8 days ago, the result is true.
        return type > 0 && checkIntervalDays >= 0 && ((System.currentTimeMillis() - lastCheck) > TimeUnit.DAYS.toMillis(checkIntervalDays.toLong()) || lastCheck == 0L)
    }

    fun shouldGetCravings(): Boolean {
        val checkCravingIntervalDays = evvolorPreferences.getInt("meal_mate_check_interval_days", -1)
        val lastCravingCheck = evvolorPreferences.getLong("meal_mate_last_check", 0)
        // Uses the same timing rule, gated by the MealMate feature flag. The default interval of
        // -1 means it is never due.
        return MealFeatures.isMealMateEnabled() && checkCravingIntervalDays >= 0 && ((System.currentTimeMillis() - lastCravingCheck) > TimeUnit.DAYS.toMillis(checkCravingIntervalDays.toLong()) || lastCravingCheck == 0L)
    }

    fun getPrefilledIngredients() {
        // Returns without sending a request when GreaterThenZeroOr yields null for the stored
        // type.
        val userType = evvolorPreferences.getInt("recommended_meals_type_id", 0).GreaterThenZeroOr()?.toInt() ?: return

        val getRecipesRequest = RecipesRequest(userType)
        // The response goes to the request's own default callback. None of this view model's
        // LiveData are updated here.
        getRecipesRequest.enqueue(getRecipesRequest.defaultCallback)
    }

    fun getCravingsList() {
        val api = CravingsRequest()
        // Wraps the default callback first in token renewal and then in SaveCallback.
        api.enqueue(SaveCallback(RenewTokenCallback(api.defaultCallback, api), api))
    }

    companion object
}
