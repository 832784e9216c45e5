/*
 * Search screen for adding foods to the meal being edited. Each change in the search field goes to
 * MealSearchViewModel, and the allResults observer then fills SearchMealsAdapter and sets the
 * loader, the no-results message and the list title. Both view models are scoped to the activity,
 * so the meal and foods held in EditMealViewModel are shared with ReportFoodBottomSheet, which
 * opens whenever a suggestion is tapped. Closing runs finishListener first and then pops the
 * activity's back stack.
 */
package com.evvolor.app.domains.meals.ui.mealsSearch

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.app.domains.meals.viewmodel.MealSearchViewModel
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.showKeyboard
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.observeOnce
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal

/**
 * finishListener runs on every close, including the close triggered when the bottom sheet reports
 * it has finished.
 */
class MealsSearchFragment(private val finishListener: () -> Unit = {}) :
    AnalyticsFragment(R.layout.meals_search_fragment) {

    // Both messages are read from Dictionary once per fragment instance: the first is shown for an
    // empty query with no results, the second for a non-empty query with no results.
    private val NO_TEXT_IN_SEARCH : String = Dictionary.get("Meal_search_explainer")
    private val TEXT_IN_SEARCH : String = Dictionary.get("Meal_search_not_found_explainer")

    override fun getScreenName(): String {
        return "Report Meal Search"
    }

    private var adapter: SearchMealsAdapter? = null
    private lateinit var viewModel: MealSearchViewModel
    // Kept so the allResults observer, which only receives the list, can tell which of the two
    // empty-list messages to show.
    private var lastTextSearch : String = ""
    lateinit var editMealViewModel: EditMealViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(MealSearchViewModel::class.java)
        // Called before any observer is attached, so the observers below start from the state
        // clear() leaves.
        viewModel.clear()
        editMealViewModel = ViewModelProvider(requireActivity()).get(EditMealViewModel::class.java)

        editMealViewModel.currentMeal.observe(viewLifecycleOwner, Observer {
            // Only a drink meal changes anything: prefilled suggestions are hidden for it, and
            // every other meal type keeps them.
            when (it.getMealType()) {
                MealEnum.Type.Drink -> {
                    viewModel.hidePrefilled()
                }
                else -> {
                    // do nothing
                }
            }
        })


        view.findViewById<DictionaryTextView>(R.id.cancelBtn).setOnClickListener {
            close()
        }

        val et = view.findViewById<DictionaryEditText>(R.id.etSearch)

        // The keyboard is shown only when the field actually takes focus.
        if (et.requestFocus()) {
            et.showKeyboard()
        }

        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                lastTextSearch = s.toString()

                // The loader is shown only for queries the view model accepts as valid. An invalid
                // query hides it at once but is still passed on, so the view model decides what
                // such a query yields.
                if (viewModel.isValidSearch(s.toString())){
                    displayLoader()
                }else{
                    hideLoader()
                }

                // The flag is true only for a drink meal; it is false when no meal has been set
                // yet.
                viewModel.getSearchResults(
                    s.toString(),
                    editMealViewModel.currentMeal.value?.getMealType() == MealEnum.Type.Drink)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Passed to every bottom sheet opened from here, which writes it into the foodLabel of
        // each food it displays.
        val foodItemName = arguments?.getString("FOOD_ITEM_NAME")

        // The sheet opens before the food is ready and shows its own loader until currentFood
        // emits. In detail view, a food already in the meal that has servings is reused; otherwise
        // it is fetched with getFood. Outside detail view, a suggestion carrying chosenFood is
        // merged directly, and one without it is fetched.
        val onClick: (FoodSuggestion, Boolean) -> Unit = { f, detailView ->

            val fragment = ReportFoodBottomSheet(foodItemName) {
                close()
            }
            fragment.show(childFragmentManager, "ReportFoodBottomSheet")

            if (detailView) {
                val foodId = f.foodId
                val food = editMealViewModel.currentFoods.value?.find {
                    it.foodId == foodId
                }

                if (food?.servings != null) {
                    editMealViewModel.currentFood.value = food
                } else {
                    editMealViewModel.getFood(f)
                }
            } else {
                if (f.chosenFood != null) {
                    Logger.d("MealsSearch", "mergeFood")

                    editMealViewModel.mergeFood(f.chosenFood!!)
                } else {
                    editMealViewModel.getFood(f)
                }
            }
        }
        val adapter = SearchMealsAdapter(onClick)
        view.findViewById<RecyclerView>(R.id.searchSuggestionsRV).adapter = adapter
        this.adapter = adapter

        editMealViewModel.currentFoods.observe(viewLifecycleOwner, Observer {
            // The adapter receives the ids of foods already in the meal, refreshed on every change
            // to currentFoods.
            this.adapter?.addedItems = it.map { food -> food.foodId }
        })

        // observeOnce copies only the first prefilled list into searchedPreFilled for this view.
        viewModel.preFilledList.observeOnce(viewLifecycleOwner, Observer {
            viewModel.searchedPreFilled.value = it

        })

        // A null list is treated as a failed request and shows the connection error dialog. A
        // non-null list hides the title first, and only a list equal to the prefilled one shows it
        // again.
        viewModel.allResults.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                this.adapter?.searchItems = it
                val titleView  = requireView().findViewById<DictionaryTextView>(R.id.searchSuggestionsTitle)
                AppUtils.hide(titleView)

                if (it.isEmpty() && lastTextSearch.isNotEmpty()) {
                    requireView().findViewById<DictionaryTextView>(R.id.msg).setText(TEXT_IN_SEARCH)
                    val noResultsView = requireView().findViewById<LinearLayout>(R.id.noResultsView)
                    AppUtils.show(noResultsView)
                }
                else if (it.isEmpty() && lastTextSearch.isEmpty()) {
                    requireView().findViewById<DictionaryTextView>(R.id.msg).setText(NO_TEXT_IN_SEARCH)
                    val noResultsView = requireView().findViewById<LinearLayout>(R.id.noResultsView)
                    AppUtils.show(noResultsView)
                } else {
                    val noResultsView = requireView().findViewById<LinearLayout>(R.id.noResultsView)
                    AppUtils.hide(noResultsView)

                    val preFilledS = viewModel.preFilledList.value
                    // A result list equal to the prefilled list is taken to mean the
                    // prefilled list is showing.
                    if( preFilledS!= null && it == preFilledS)
                    {
                        AppUtils.show(titleView)
                        // The title key depends on hasIngredients, so the same prefilled slot is
                        // labelled either as a list or as recent items.
                        titleView.setTextKey(if (viewModel.hasIngredients()) "Meal_search_list_title" else "Meal_search_recent_title")
                    }
                }

                // Reached for every non-null result, whichever branch ran, so the loader never
                // stays up after a response.
                hideLoader()
            }
            else{
                hideLoader()
                ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
            }
        })
    }
    private fun displayLoader(){
        val progressBar= requireView().findViewById<ProgressBar>(R.id.pbLoader)
        AppUtils.show(progressBar)
    }
    private fun hideLoader(){
        val progressBar= requireView().findViewById<ProgressBar>(R.id.pbLoader)
        AppUtils.hide(progressBar)
    }

    fun close() {
        finishListener()
        requireActivity().supportFragmentManager.popBackStack()
    }

}
