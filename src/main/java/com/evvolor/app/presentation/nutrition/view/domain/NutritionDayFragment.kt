/*
 * Shows one day's logged meals, with nutrition totals and actions to add, edit or delete a meal.
 * NutritionDayViewModel, given this fragment's date, supplies the meals LiveData, which two
 * observers share: one fills the meal list and switches between it and the empty state, the other
 * flattens every meal's foods into the nutrition wheel and the older summary view. Adding and
 * editing build a report-meal intent and launch it through the host activity's launcher, while
 * deleting opens a bottom sheet. The adapter must exist before the meals observers are registered.
 */
package com.evvolor.app.presentation.nutrition.view.domain

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.domain.nutrition.feature.NutritionFactsWheelFeatureInstance
import com.evvolor.app.domains.meals.ui.NutritionSummaryView
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.adapter.domain.NutritionDayAdapter
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionFactsWheelView
import com.evvolor.app.presentation.nutrition.viewmodel.domain.NutritionDayViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.wheel.NutritionFactsViewModel
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.app.util.AppUtils.underline
import com.evvolor.app.util.toVisibility
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal

@StabilityInferred(parameters = 0)
@Keep
class NutritionDayFragment : DayFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_nutrition_day) {

    /**
     * Created lazily on first use and scoped to this fragment through ViewModelProvider, so it
     * outlives configuration changes of the fragment.
     */
    private val viewModel: NutritionDayViewModel by lazy {
        ViewModelProvider(this)[NutritionDayViewModel::class.java]
    }

    private val wheelViewModel: NutritionFactsViewModel by lazy {
        ViewModelProvider(this)[NutritionFactsViewModel::class.java]
    }

    private lateinit var adapter: NutritionDayAdapter
    /**
     * Null whenever the fragment has no view, that is, before onCreateView or after the view is
     * destroyed.
     */
    override val dayLayout: ViewGroup?
        get() = view?.findViewById<LinearLayout>(R.id.container)

    /**
     * The order matters because the observer in initMeals calls adapter.submitList, and LiveData
     * can deliver a stored value at once, so initView has to assign the lateinit adapter first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initMeals()
        initNutritionFacts()
    }

    private fun initView() {
        requireView().findViewById<DictionaryTextView>(R.id.emptyStateButton).apply {
            underline()
            setOnClickListener { logMeal() }
        }

        // Method references connect each row's delete and edit actions back to this fragment.
        adapter = NutritionDayAdapter(this::deleteMeal, this::editMeal)
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = adapter
    }

    private fun logMeal() {
        // The analytics event records the button's displayed text, not a fixed identifier.
        val buttonName = requireView().findViewById<DictionaryTextView>(R.id.emptyStateButton).text.toString()
        AnalyticsUtils.reportButton("log meal", buttonName, FoodieFeature.segmentTag)

        val mode = if (FoodieFeature.isFeatureAvailable()) MealReportMode.Foodie else MealReportMode.Manual
        // If the host activity is not a EvvolorActivity or has no launcher, the tap does nothing.
        val intent = NutritionDomainFragment.createReportMealIntent(mode, requireActivity(), date)

        (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(intent)
    }

    private fun initMeals() {
        // The date is set before observing so the meals delivered belong to this fragment's day.
        viewModel.setDate(date)
        viewModel.meals.observe(viewLifecycleOwner, Observer {
            // A null or empty list shows the empty state and hides the list. For example, a day
            // with 0 meals shows only the log-meal prompt.
            val isEmpty = it.isNullOrEmpty()
            requireView().findViewById<LinearLayout>(R.id.emptyState).visibility = isEmpty.toVisibility()
            requireView().findViewById<RecyclerView>(R.id.rvContent).visibility = (!isEmpty).toVisibility()
            // The callback runs after the list diff is committed, so the container height is
            // adjusted to the new rows.
            adapter.submitList(it) {
                adjustLayoutHeight(
                    requireView().findViewById<LinearLayout>(R.id.container)
                )
            }
        })
    }

    private fun initNutritionFacts() {
        // With the wheel feature off, the wheel is hidden and the old summary shows unless meal
        // details are to be hidden. With it on, both views keep their layout visibility.
        if (!NutritionFactsWheelFeatureInstance.isFeatureAvailable()) {
            if (MealFeatures.shouldHideMealDetails()) {
                requireView().findViewById<NutritionSummaryView>(R.id.oldNutritionSummaryView).hide()
            } else {
                requireView().findViewById<NutritionSummaryView>(R.id.oldNutritionSummaryView).show()
            }
            requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionWheel).hide()
        }
        requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionWheel).hideShowMore()
        wheelViewModel.observeData(viewLifecycleOwner) {
            requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionWheel).updateData(it)
        }
        viewModel.meals.observe(viewLifecycleOwner, Observer {
            // Foods are concatenated in meal order. For example, meals with 2 and 3 items give 5
            // foods.
            val foods = mutableListOf<Food>()
            it.forEach { meal ->
                foods.addAll(meal.foodItems)
            }

            // The wheel gets its own copy of the food list
            wheelViewModel.setData(foods.toMutableList())
            requireView().findViewById<NutritionSummaryView>(R.id.oldNutritionSummaryView).also { summaryView ->
                summaryView.shouldShowPercentage = true
                // The summary receives the same list instance that was copied for the wheel.
                summaryView.foods = foods
            }
        })
    }

    private fun deleteMeal(meal: Meal) {
        // Hosted in childFragmentManager with no tag, so the sheet is tied to this fragment.
        DeleteMealBottomSheet(meal).show(childFragmentManager, null)
    }

    private fun editMeal(meal: Meal) {
        // Meals recognised as foodie meals are edited in FoodieEdit mode, and all others in Edit
        // mode.
        val mode = if (MealsUtils.isFoodie(meal)) {
            MealReportMode.FoodieEdit
        } else {
            MealReportMode.Edit
        }
        val intent = NutritionDomainFragment.createReportMealIntent(
            mode,
            requireActivity(),
            date = date,
            time = meal.reportedFor?.toDate(true),
            mealToEdit = meal
        )

        (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(intent)
    }
}
