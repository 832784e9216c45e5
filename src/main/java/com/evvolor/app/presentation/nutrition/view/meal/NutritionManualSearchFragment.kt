/*
 * Lets the user search foods and add them to a meal held by the activity-scoped
 * ReportMealViewModel, while the fragment-scoped SearchFoodsViewModel runs the queries.
 * onViewCreated reads an optional food label, then wires the search bar, the results list, the
 * saved search, the added items and the pre-filled suggestions, and finally the buttons. The
 * search bar calls searchFoods and reports its states, which show or hide the result, suggestion
 * and empty panels. Add and edit taps from every list go to ReportMealViewModel together with the
 * food label. The last query and its results are kept on SearchFoodsViewModel so a later instance
 * can restore them.
 */
package com.evvolor.app.presentation.nutrition.view.meal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.databinding.FragmentNutritionManualSearchBinding
import com.evvolor.app.domain.nutrition.feature.NutritionBrandedSearchFeature
import com.evvolor.app.domain.nutrition.feature.NutritionManualSearchFeature
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.model.SearchBarResult
import com.evvolor.app.presentation.common.model.SearchBarState
import com.evvolor.app.presentation.common.view.EvvolorSearchBar
import com.evvolor.app.presentation.nutrition.adapter.meal.AddedFoodItemsAdapter
import com.evvolor.app.presentation.nutrition.adapter.meal.BrandedSearchFoodsAdapter
import com.evvolor.app.presentation.nutrition.adapter.meal.SearchFoodsAdapter
import com.evvolor.app.presentation.nutrition.model.meal.AddedFoodItem
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.SearchFoodsViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A fragment to search foods and add them to a meal
 */
class NutritionManualSearchFragment :
    AnalyticsFragment(R.layout.fragment_nutrition_manual_search) {

    companion object

    private var _binding: FragmentNutritionManualSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException from the !! operator.
     */
    private val binding get() = _binding!!

    /**
     * Set from the FOOD_ITEM_NAME argument. When non-null it filters the added items and is passed
     * into every add and edit call.
     */
    private var foodLabel: String? = null

    /**
     * Scoped to the activity, so the meal being built is shared with other fragments of the same
     * activity, unlike searchViewModel, which lives only as long as this fragment.
     */
    private val viewModel: ReportMealViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ReportMealViewModel::class.java)
    }

    private val searchViewModel: SearchFoodsViewModel by lazy {
        ViewModelProvider(this).get(SearchFoodsViewModel::class.java)
    }

    /**
     * Created once and reused across searches; updateSearchResults switches the results list
     * between this adapter and generalSearchFoodsAdapter.
     */
    private val brandedSearchFoodsAdapter by lazy {
        BrandedSearchFoodsAdapter(
            onAddFoodItem = this::addFood,
            onEditItem = this::editItemFromSearch
        )
    }

    private val generalSearchFoodsAdapter by lazy {
        SearchFoodsAdapter(
            onAddFoodItem = this::addFood,
            onEditItem = this::editItemFromSearch
        )
    }

    override fun getSegmentTag(): ArrayList<String> {
        // Any exception, including one from isFoodieReport, falls back to the nutrition domain
        // tag, so this method returns a tag instead of throwing.
        return try {
            if (viewModel.isFoodieReport()) {
                FoodieFeature.segmentTag
            } else {
                NutritionDomainFragment.segmentTag
            }
        } catch (_: Exception) {
            NutritionDomainFragment.segmentTag
        }
    }

    private lateinit var addedItemsAdapter: AddedFoodItemsAdapter
    private lateinit var preFilledItemsAdapter: SearchFoodsAdapter
    /**
     * Starts as its own adapter from initSearchResults, then is replaced by one of the two lazy
     * adapters on the first delivered results.
     */
    private lateinit var searchResultsAdapter: SearchFoodsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNutritionManualSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            it.getString("FOOD_ITEM_NAME")?.let { item ->
                foodLabel = item
            }
        }

        initSearchBar()
        initSearchResults()
        // Runs after the search bar and results list are set up, because the saved query and
        // results are handed to the search bar.
        restoreState()
        initAddedItems()
        initPreFilledItems()
        initButtons()
    }

    override fun onResume() {
        super.onResume()
        // Brings the keyboard up on every resume, not only on first display.
        binding.searchBar.showKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws until onCreateView runs again.
        _binding = null
    }

    private fun initButtons() {
        binding.apply {
            saveButton.apply {
                // Only the label depends on editing mode; both labels trigger the same navigation.
                setTextKey(
                    if (viewModel.isEditingMeal()) "Save_button" else "Next_button"
                )

                setOnClickListener {
                    viewModel.navigateToMealBreakdown()
                }

                segmentTag = this@NutritionManualSearchFragment.getSegmentTag()
            }

            backBtn.apply {
                setOnClickListener {
                    viewModel.cancelSearch()
                }

                segmentTag = this@NutritionManualSearchFragment.getSegmentTag()
            }
        }
    }

    private fun initPreFilledItems() {
        preFilledItemsAdapter = SearchFoodsAdapter(
            onAddFoodItem = this::addFood,
            onEditItem = this::editItemFromSearch

        ).apply {
            // Suggestion items report list exposure events, unlike the search results and added
            // items lists.
            useListExposedEvent = true
            segmentName = binding.preFilledRV.segmentName
            segmentTag = this@NutritionManualSearchFragment.getSegmentTag()
        }

        binding.preFilledRV.apply {
            adapter = preFilledItemsAdapter
            segmentTag = this@NutritionManualSearchFragment.getSegmentTag()
        }

        viewModel.observePreFilledItems(viewLifecycleOwner) { items ->
            binding.preFilledItems.visibility = items.isNotEmpty().toVisibility()
            preFilledItemsAdapter.submitList(items)
        }
    }

    private fun initAddedItems() {
        addedItemsAdapter = AddedFoodItemsAdapter(deleteListener = viewModel::removeFood).apply {
            segmentTag = this@NutritionManualSearchFragment.getSegmentTag()
        }

        binding.addedItemsRV.apply {
            adapter = addedItemsAdapter
            useExposedEvent = false
            usePressEvent = false
            segmentTag = this@NutritionManualSearchFragment.getSegmentTag()
        }

        // A missing arguments bundle or missing key both give false.
        val applyAddedItems = arguments?.getBoolean("APPLY_ADDED_SEARCHABLE_ITEMS_FROM_MEAL") ?: false
        viewModel.applyAddedItemsFromMeal(applyAddedItems)

        viewModel.observeAddedSearchableItems(viewLifecycleOwner) { items ->
            binding.saveButtonContainer.visibility = items.isNotEmpty().toVisibility()

            // With foodLabel "Rice", an AddedFood labelled "Rice" stays, one labelled "Beans" is
            // dropped, and items of other AddedFoodItem types always stay.
            val filteredItems = items.filter {
                if (it is AddedFoodItem.AddedFood && foodLabel != null) {
                    it.food.foodLabel == foodLabel
                } else true
            }

            addedItemsAdapter.updateList(filteredItems)
        }
    }

    private fun initSearchResults() {
        searchResultsAdapter = SearchFoodsAdapter(
            onAddFoodItem = this::addFood,
            onEditItem = this::editItemFromSearch

        )

        binding.searchResultsRV.apply {
            // With no animator, no item animations run when the result list or its adapter is
            // replaced.
            itemAnimator = null
            useExposedEvent = false
            adapter = searchResultsAdapter
            segmentTag = this@NutritionManualSearchFragment.getSegmentTag()
        }
    }

    private fun editItemFromSearch(item: SearchableFoodItem, onComplete: () -> Unit) {
        // onComplete runs on SUCCESS and on ERROR; an error also shows the general error dialog.
        // The fetched food is cached on the item for later edits.
        viewModel.getFood(item) {
            // Any other status is ignored, and onComplete is not called for it.
            if (it.status == Status.SUCCESS) {
                viewModel.editIngredientFromSearch(it.data, foodLabel)
                item.cachedFood = it.data
                onComplete()
            } else if (it.status == Status.ERROR) {
                context?.let { ctx -> ErrorDialog.showGeneralError(ctx) }
                onComplete()
            }
        }
    }

    private fun addFood(item: SearchableFoodItem, onComplete: (success: Boolean) -> Unit) {
        // The adapter's callback receives whatever success flag addFood reports.
        viewModel.addFood(item, foodLabel) {
            onComplete(it)
        }
    }

    private fun initSearchBar() = with(binding.searchBar) {
        init(
            owner = this@NutritionManualSearchFragment,
            lifecycleOwner = viewLifecycleOwner,
            searchMode = if (NutritionManualSearchFeature.isFeatureAvailable()) {
                EvvolorSearchBar.SearchMode.Manual
            } else {
                EvvolorSearchBar.SearchMode.Auto
            },
            "search meal",
            "search ingredient",
            this@NutritionManualSearchFragment.getSegmentTag(),
            searchAction = this@NutritionManualSearchFragment::searchFoods,
        )

        observeState(viewLifecycleOwner) { state ->
            when (state) {
                // Each state shows or hides a fixed set of panels. Searching only hides the old
                // results; they reappear once the new list is committed in updateSearchResults.
                SearchBarState.Searching -> with(AppUtils) {
                    binding.searchResults.hide()
                }

                SearchBarState.Idle -> with(AppUtils) {
                    binding.preFilledItems.show()
                }

                SearchBarState.Cancel -> with(AppUtils) {
                    binding.searchResults.hide()
                    binding.preFilledItems.show()
                    binding.emptyView.hide()
                }

                SearchBarState.Results -> with(AppUtils) {
                    binding.emptyView.hide()
                    binding.preFilledItems.hide()
                }

                SearchBarState.NoResults -> with(AppUtils) {
                    binding.preFilledItems.hide()
                    binding.searchResults.hide()
                    binding.emptyView.show()
                }

                // Only the Error state opens a dialog; the panels stay as they were.
                SearchBarState.Error -> {
                    ErrorDialog.showGeneralError(requireContext())
                }

                else -> {
                    // no-op
                }
            }
        }

        // The search bar gets the results as text through getSegmentsResults, stores them through
        // persistSearch, and hands them to the final lambda, which applies them on the main
        // dispatcher.
        observeResults(
            viewLifecycleOwner,
            segmentSearchedResults = ::getSegmentsResults,
            searchResult = ::persistSearch
        ) { results ->
            lifecycleScope.launch(Dispatchers.Main) {
                updateSearchResults(results)
            }
        }
    }

    private fun getSegmentsResults(results: List<SearchableFoodItem>?): String {
        // Names are joined in order, for example ["Apple", "Rice"] gives "Apple, Rice"; a null
        // list gives an empty string.
        return results?.joinToString(", ") { it.foodName } ?: ""
    }

    private fun persistSearch(query: String, results: List<SearchableFoodItem>?) {
        // Kept on SearchFoodsViewModel rather than on this fragment's instance, so it outlives
        // this fragment and restoreState in a new instance can read it.
        SearchFoodsViewModel.searchResults = SearchBarResult(query, results)
    }

    private fun updateSearchResults(results: List<SearchableFoodItem>?) {
        // The branded adapter is used only when the list mixes branded and non-branded items and
        // the branded search feature is on. For example, [branded, generic] with the feature on
        // gives the branded adapter, while an all-branded list gives the general one.
        searchResultsAdapter = if (
            results.isBrandedList() &&
            NutritionBrandedSearchFeature.isFeatureAvailable()
        ) {
            brandedSearchFoodsAdapter
        } else {
            generalSearchFoodsAdapter
        }
        // The adapter is set on every update, even when it is unchanged.
        binding.searchResultsRV.adapter = searchResultsAdapter
        // The results section is shown only after submitList's commit callback runs.
        searchResultsAdapter.submitList(results) {
            with(AppUtils) {
                binding.searchResults.show()
            }
        }
    }

    /**
     * Suspends until the fragment-scoped SearchFoodsViewModel returns a Resource, which the search
     * bar turns into its states and results.
     */
    private suspend fun searchFoods(query: String): Resource<List<SearchableFoodItem>> {
        return searchViewModel.search(query)
    }

    private fun restoreState() {
        // Restores only when RESTORE_SEARCH is true and a search was stored earlier; otherwise the
        // bar starts empty.
        if (arguments?.getBoolean("RESTORE_SEARCH") == true) {
            SearchFoodsViewModel.searchResults?.let {
                binding.searchBar.restoreState(it.query, it.results)
            }
        }
    }

    // True only when the list mixes branded and non-branded items
    private fun List<SearchableFoodItem>?.isBrandedList(): Boolean =
        this?.any { it.isBranded } == true &&
            this.any { !it.isBranded }

    /**
     * Fixed screen name reported to analytics.
     */
    override fun getAppScreenName(): String = "Meal Search"
}
