/*
 * Keeps a search bar's state and its latest results as LiveData, starting at Idle. `search` sets
 * Searching at once, then runs the caller's suspend action on the IO dispatcher and maps the
 * returned Resource status to a final state. `restoreSearchState` applies the same non-empty rule
 * to results supplied directly. All updates except Searching and NoResults go through
 * `updateState`, which writes results and state together on the Main dispatcher.
 */
package com.evvolor.app.presentation.common.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvolor.app.presentation.common.model.SearchBarState
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SearchBarViewModel : ViewModel() {

    private val _searchResults = MutableLiveData<List<Any>?>()
    val searchResults: LiveData<List<Any>?>
        get() = _searchResults

    private val _state = MutableLiveData<SearchBarState>()
    val state: LiveData<SearchBarState>
        get() = _state

    init {
        _state.value = SearchBarState.Idle
    }

    fun search(
        query: String,
        searchAction: suspend (query: String) -> Resource<out List<Any>>
    ) {
        // Set with setValue before launching, so callers must be on the main thread.
        _state.value = SearchBarState.Searching
        viewModelScope.launch(Dispatchers.IO) {
            // The state stays Searching until searchAction returns.
            val result = searchAction(query)
            when (result.status) {
                // Example: SUCCESS with an empty list or null data gives NoResults, and that data
                // is still published as the results.
                Status.SUCCESS -> updateState(
                    state = if (result.data?.isNotEmpty() == true) {
                        SearchBarState.Results
                    } else {
                        SearchBarState.NoResults
                    },
                    searchResults = result.data
                )
                Status.ERROR -> updateState(state = SearchBarState.Error)
                // Ends the coroutine with no update, so the state remains Searching.
                Status.LOADING -> return@launch
            }
        }
    }

    fun restoreSearchState(searchResults: List<Any>?) {
        updateState(
            state = if (searchResults?.isNotEmpty() == true) {
                SearchBarState.Results
            } else {
                SearchBarState.NoResults
            },
            searchResults = searchResults
        )
    }

    private fun updateState(state: SearchBarState, searchResults: List<Any>? = null) {
        // Switches to Main because LiveData setValue must run on the main thread, while `search`
        // calls this from IO.
        viewModelScope.launch(Dispatchers.Main) {
            // Results are written before state, so an observer reacting to the state reads the
            // matching results.
            _searchResults.value = searchResults
            _state.value = state
        }
    }

    fun cancel() {
        // The default argument also clears the results to null.
        updateState(state = SearchBarState.Cancel)
    }

    fun noResults() {
        // Unlike `cancel`, this leaves the current results untouched and sets state directly, so
        // it needs the main thread.
        _state.value = SearchBarState.NoResults
    }

    private suspend fun performSearch(
        query: String,
        searchAction: (query: String, continuation: Continuation<Resource<out List<Any>>>) -> Unit
    ) = runBlocking {
        performSearchInner(query, searchAction)
    }

    // Suspends until the search action resumes the given continuation with its result
    private suspend fun performSearchInner(
        query: String,
        searchAction: (query: String, continuation: Continuation<Resource<out List<Any>>>) -> Unit
    ) = suspendCoroutine<Resource<out List<Any>>> {
        // Resuming the continuation more than once throws IllegalStateException.
        searchAction(query, it)
    }
}
