/*
 * Drives a craving-replacement flow through LiveData: filtering a fixed cravings list, requesting
 * replacements, and cycling through the replacements received. getReplacements returns a new
 * LiveData carrying the raw response string, which the caller is expected to hand to
 * prepareReplacements. That method parses the string, shuffles the replacements, resets the cursor
 * and publishes the craving, serving and first replacement. nextReplacement then steps through the
 * same shuffled list with wrap-around, and currentStage starts at Search.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.craving

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.evvolor.app.data.nutrition.api.craving.MealMateLibrary.ReplacementsRequest
import com.evvolor.app.data.nutrition.model.craving.MealReplacementsResponse
import com.evvolor.app.data.nutrition.model.craving.MealReplacementsResponse.MealReplacement
import com.evvolor.app.presentation.nutrition.model.craving.CravingsList
import com.evvolor.app.util.notNullOrEmpty
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource

class CravingsSearchViewModel: ViewModel() {

    val searchResults = MediatorLiveData<List<String>>()
    val selectedCraving = MediatorLiveData<MealReplacement>()
    private val selectedReplacementList = MediatorLiveData<List<MealReplacement>>()
    val selectedReplacement = MediatorLiveData<MealReplacement>()
    val currentStage = MediatorLiveData<Stage>()

    /**
     * Cursor into selectedReplacementList, reset to 0 by each prepareReplacements call.
     */
    private var selectedReplacementIndex = 0

    var selectedServing: String? = null
        private set

    var displayedNutritionData: String? = null
        private set

    init {
        searchResults.value = CravingsList
        currentStage.value = Stage.Search
    }

    /**
     * Filters the cravings list by a case-insensitive search query; an empty query shows the whole list.
     */
    fun search(searchText: String) {
        if (searchText.notNullOrEmpty() != null) {
            // Matching ignores case, so a query "CHO" matches an entry containing "chocolate".
            searchResults.value = CravingsList.filter { it.contains(searchText, true) }
        } else {
            searchResults.value = CravingsList
        }
    }

    /**
     * Each call builds a new request and a new LiveData, and observers see only what
     * SendDataCallbackWithResult posts into that LiveData.
     */
    fun getReplacements(craving: String): MutableLiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()

        val request = ReplacementsRequest(craving)
        request.enqueue(
            RenewTokenCallback(
                SendDataCallbackWithResult(result),
                request
            )
        )

        return result
    }

    fun prepareReplacements(response: String) {
        // Gson throws on malformed JSON, and nothing here catches it.
        val parsed = Gson().fromJson(response, MealReplacementsResponse::class.java)
        // The order is randomised per response, so the same craving can show replacements in a
        // different sequence each time.
        val replacements = parsed.replacerMeals.shuffled()

        // Reset before publishing so nextReplacement starts from the new list's first item rather
        // than an old position.
        selectedReplacementIndex = 0

        selectedServing = parsed.servingDescription
        displayedNutritionData = parsed.displayedNutritionData
        selectedCraving.value = parsed.searchedMeal
        selectedReplacementList.value = replacements
        // An empty replacerMeals list publishes no replacement.
        replacements.getOrNull(selectedReplacementIndex)?.let {
            selectedReplacement.value = it
        }
    }

    fun nextReplacement() {
        selectedReplacementIndex += 1

        // With 3 items the cursor goes 0, 1, 2, then 3 wraps to 0. With an empty or unset list
        // nothing is published, and the cursor keeps growing.
        if(selectedReplacementList.value != null && selectedReplacementIndex == selectedReplacementList.value!!.size) {
            selectedReplacementIndex = 0
        }

        selectedReplacementList.value?.getOrNull(selectedReplacementIndex)?.let {
            selectedReplacement.value = it
        }
    }

    enum class Stage {
        Search,
        Replacement,
        Done
    }

    enum class NutritionDataOptions(
        val serverKey: String,
        val key: String,
        val icon: Int
    ) {
        Calories("calories","Cal_label", R.drawable.ic_calories_small),
        Sugars("sugars","Sugar_label",R.drawable.ic_sugar_small)
    ;

        companion object {
            /**
             * Matches on serverKey, not key; a null or unmatched value yields null.
             */
            fun getByDisplayKey(key: String?): NutritionDataOptions? {
                return values().find { it.serverKey == key }
            }
        }
    }
}
