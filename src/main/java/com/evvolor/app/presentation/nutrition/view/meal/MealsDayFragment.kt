/*
 * Shows one day's meals in a list, lets the user report a meal by hand or through a food-capture
 * flow, and summarises the day's nutrition either as a wheel or as an older summary view.
 * onViewCreated runs initView first, which builds the adapter and hands the day to the meals view
 * model. It then runs observeMeals, which feeds that adapter, and initNutritionFacts, which wires
 * the nutrition views to the same day's meals. The report sheet is opened only from
 * openReportMealSheet, which refuses meals dated after today.
 */
package com.evvolor.app.presentation.nutrition.view.meal

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.domain.nutrition.feature.NutritionFactsWheelFeatureInstance
import com.evvolor.app.domains.meals.ui.NutritionSummaryView
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.adapter.meal.MealsAdapter
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionFactsWheelView
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.wheel.NutritionFactsViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import java.util.Date

@Keep
@StabilityInferred(parameters = 0)
class MealsDayFragment : DayFragment(com.abbott.adc.freestyle.mfs.us.R.layout.meal_day_fragment) {

    /**
     * Lazy, so each view model is fetched on first use and scoped to this fragment; later reads
     * return the same instance.
     */
    private val mealsDayViewModel by lazy {
        ViewModelProvider(this)[MealsDayViewModel::class.java]
    }

    private val wheelViewModel by lazy {
        ViewModelProvider(this)[NutritionFactsViewModel::class.java]
    }

    private lateinit var mealsAdapter: MealsAdapter

    /**
     * Keep this order: observeMeals touches mealsAdapter, a lateinit set in initView, so calling
     * it first would throw UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeMeals()
        initNutritionFacts()
    }

    private fun observeMeals() {
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed; each emitted
        // list replaces the adapter's contents.
        mealsDayViewModel.adapterData.observe(viewLifecycleOwner, Observer { mealsList ->
            mealsAdapter.setList(mealsList)
        })
    }

    private fun initView() {
        // Both buttons start the same manual flow with a new meal for this day.
        requireView().findViewById<ConstraintLayout>(R.id.manualMealReportButton).setOnClickListener {
            reportMealManually()
        }
        requireView().findViewById<ConstraintLayout>(R.id.searchManuallyButton).setOnClickListener {
            reportMealManually()
        }

        // Tapping a listed meal opens the sheet at the Edit stage with that meal.
        mealsAdapter = MealsAdapter({ meal -> openReportMealSheet(ReportMealBottomSheet.Stage.Edit, meal) })
        requireView().findViewById<RecyclerView>(R.id.rvContent).apply {
            adapter = mealsAdapter
        }
        mealsDayViewModel.setDate(date)
        initFoodie()
    }

    private fun initNutritionFacts() {
        // With the wheel feature off, the wheel is hidden and the older summary shows unless meal
        // details are to be hidden; with it on, the wheel stays and only its show-more control is
        // hidden.
        if (!NutritionFactsWheelFeatureInstance.isFeatureAvailable()) {
            if (MealFeatures.shouldHideMealDetails()) {
                AppUtils.hide(requireView().findViewById<NutritionSummaryView>(R.id.oldNutritionSummaryView))
            } else {
                AppUtils.show(requireView().findViewById<NutritionSummaryView>(R.id.oldNutritionSummaryView))
            }
            AppUtils.hide(requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionWheel))
        } else {
            requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionWheel).hideShowMore()
        }
        wheelViewModel.observeData(viewLifecycleOwner) { wheelData ->
            requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionWheel).updateData(wheelData)
        }
        // Flattens every meal's food items into one list: two meals with 2 and 3 items give 5
        // foods, which feed both the wheel and the summary.
        mealsDayViewModel.todaysMeals.observe(viewLifecycleOwner) { meals ->
            val foods = mutableListOf<Food>()
            for (meal in meals) {
                foods += meal.foodItems
            }
            val empty = meals.isEmpty()

            // toMutableList hands the wheel a separate list from the one the summary view keeps.
            wheelViewModel.setData(foods.toMutableList())
            requireView().findViewById<NutritionSummaryView>(R.id.oldNutritionSummaryView).apply {
                this.foods = foods
                shouldShowPercentage = true
            }
            // An empty day shows only the empty container; otherwise the list and the summary are
            // shown.
            requireView().findViewById<ConstraintLayout>(R.id.emptyContainer).visibility = empty.toVisibility()
            requireView().findViewById<RecyclerView>(R.id.rvContent).visibility = (!empty).toVisibility()
            requireView().findViewById<NutritionSummaryView>(R.id.oldNutritionSummaryView).visibility = (!empty).toVisibility()
            // Reported on every emission with no meals, not just the first.
            if (empty) {
                Segment.reportScreen("Empty Meals")
            }
        }
    }

    private fun reportMealManually() {
        // Starts with only the date set, in server string form, and opens the sheet at the Select
        // stage.
        val meal = Meal().also {
            it.date = Utils.convertDateToServerString(date)
        }
        openReportMealSheet(ReportMealBottomSheet.Stage.Select, meal)
    }

    private fun initFoodie() {
        // When the feature is unavailable, the foodie button gets no click listener and the manual
        // search text is left as laid out.
        if (FoodieFeature.isFeatureLocalAvailable()) {
            AppUtils.show(requireView().findViewById<ConstraintLayout>(R.id.foodieButton))
            AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.searchManuallyText))
            requireView().findViewById<ConstraintLayout>(R.id.foodieButton).setOnClickListener {
                // The label is read at click time and sent as the analytics button text.
                val dictionaryText: String = requireView().findViewById<DictionaryTextView>(R.id.foodieText).text.toString()

                AnalyticsUtils.reportButton("go to capture food", dictionaryText, FoodieFeature.segmentTag)
                // The Foodie-mode intent for this day is launched only if the host is an
                // EvvolorActivity with a non-null launcher; otherwise the click does nothing after
                // the analytics report.
                NutritionDomainFragment.createReportMealIntent(
                    MealReportMode.Foodie, requireActivity(), date).let {
                    (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(it)
                }
            }
        }
    }

    private fun openReportMealSheet(initialStage: ReportMealBottomSheet.Stage, meal: Meal?) {
        // Meals reported for a day after today can't be opened
        if (meal?.reportedFor != null) {
            // Takes the part before the first space as the date; the comparison below is lexical,
            // so it orders days correctly only when both strings share the same fixed-width,
            // most-significant-first layout.
            val mealDateString = meal.reportedFor!!.split(" ")[0]
            val todayDateString = Utils.dateFormatterServer.format(Date())
            if (mealDateString > todayDateString) {
                ErrorDialog(requireActivity(),
                    ErrorTypes.GENERAL,
                    Dictionary.get("Future_meal_error_title"),
                    Dictionary.get("Future_meal_error_text"),
                    Dictionary.get("Ok_button"))
                    .showDialog()
                // Returning here means no sheet is shown for a future meal.
                return
            }
        }
        val sheet = ReportMealBottomSheet()
        sheet.arguments = bundleOf(
            "MEAL_INITIAL_STAGE" to initialStage,
            "MEAL_CURRENT_MEAL" to meal?.copy()
        )
        // Shown on childFragmentManager, so the sheet belongs to this fragment rather than the
        // activity.
        sheet.show(childFragmentManager, "editmeal")
    }

    override fun getScreenName(): String = "MealsDayFragment"
}
