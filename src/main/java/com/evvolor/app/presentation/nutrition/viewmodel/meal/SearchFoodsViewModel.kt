/*
 * Runs food searches against the nutrition repository from a coroutine. search suspends the caller
 * and launches the repository call in viewModelScope on the IO dispatcher. It then resumes the
 * caller with the Resource that the call returns. searchResults lives in the companion, so every
 * instance shares one value.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.meal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvolor.app.domain.nutrition.repository.NutritionRepository
import com.evvolor.app.presentation.common.model.SearchBarResult
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.core.resource.Resource

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchFoodsViewModel : ViewModel() {

    companion object {
        var searchResults: SearchBarResult? = null
    }

    /**
     * Taken once for each view model instance.
     */
    private val nutritionRepository = NutritionRepository.getImplementation()

    suspend fun search(text: String): Resource<List<SearchableFoodItem>> = suspendCoroutine { continuation ->
        viewModelScope.launch(Dispatchers.IO) {
            continuation.resume(nutritionRepository.search(text))
        }
    }

}
