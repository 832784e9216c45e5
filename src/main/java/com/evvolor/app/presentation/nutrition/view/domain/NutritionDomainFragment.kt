/*
 * Shows the meals domain screen and opens ReportMealActivity from it in several ways: a
 * manual-search button, a capture button shown only when the feature flags allow it, and redirect
 * arguments that copy an existing meal, start an empty meal of a given type or start a new report.
 * Every launch builds its intent with createReportMealIntent and goes through the host
 * EvvolorActivity's successfulResultLauncher, so nothing opens if the host is another activity or
 * the launcher is null. Educational recommendations are bound to the view lifecycle once the view
 * exists.
 */
package com.evvolor.app.presentation.nutrition.view.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.educational.content.view.EducationalRecommendationsView
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.presentation.nutrition.view.meal.ReportMealActivity
import com.evvolor.app.presentation.nutrition.viewmodel.domain.NutritionDomainViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.DateUtils
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.GreaterThenOr
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.observeOnce
import com.evvolor.mealslibrary.models.Meal

import java.util.Date

class NutritionDomainFragment :
    DomainFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_nutrition_domain) {

    companion object {
        val segmentTag = arrayListOf("meal")

        /**
         * Builds the extras ReportMealActivity reads: REPORT_MODE, MEAL_TIME, and MEAL_ID,
         * MEAL_SERVER_ID and EDIT_MEAL only when a meal to edit is given.
         */
        fun createReportMealIntent(reportMode: MealReportMode,
                                   context: Context,
                                   date: Date = Date(),
                                   time: Date? = Date(),
                                   mealToEdit: Meal? = null): Intent {
            // A null time falls back to the current moment, so MEAL_TIME is always set.
            val mealTime = time ?: Date()
            val intent = Intent(context, ReportMealActivity::class.java)
            // The mode travels as its ordinal, so reordering MealReportMode constants changes the
            // value the receiver sees.
            intent.putExtra("REPORT_MODE", reportMode.ordinal)
            // MEAL_TIME is DateUtils.setTimeOnly applied to the server string of date and to
            // mealTime.
            intent.putExtra("MEAL_TIME",
                    DateUtils.setTimeOnly(AppUtils.toServerString(date, true), mealTime))
            mealToEdit?.let {
                intent.putExtra("MEAL_ID", it.id)
            }
            // Added only when the meal exists and has a serverId, narrowed with toInt.
            mealToEdit?.serverId?.let {
                intent.putExtra("MEAL_SERVER_ID", it.toInt())
            }
            mealToEdit?.let {
                intent.putExtra("EDIT_MEAL", it)
            }

            return intent
        }
    }

    /**
     * Created on first access, scoped to this fragment; only the redirect path uses it.
     */
    private val nutritionDomainViewModel by lazy { ViewModelProvider(this).get(NutritionDomainViewModel::class.java) }

    private fun initView() {

        requireView().findViewById<ConstraintLayout>(R.id.searchManuallyButton).setOnClickListener {
            reportMealManually()
        }

        initFoodie()
    }

    private fun reportMealManually() {
        // The analytics title is the search text only while it is visible; once initFoodie hides
        // it, null is reported.
        val title = if (requireView().findViewById<DictionaryTextView>(R.id.searchManuallyText)
                .isVisible
        ) {
            requireView().findViewById<DictionaryTextView>(R.id.searchManuallyText).text.toString()
        } else null
        AnalyticsUtils.reportButton("go to search food", title, FoodieFeature.segmentTag)

        // Uses the day shown in the days pager, or today when the pager is missing or has no date.
        val intent = createReportMealIntent(MealReportMode.Manual, requireActivity(), getAdapterDate() ?: Date())
        (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(intent)
    }

    private fun initFoodie() {
        // Local availability or the debug flag is enough here, while getMealReportMode checks
        // isFeatureAvailable instead.
        if (FoodieFeature.isFeatureLocalAvailable() || FoodieFeature.debugEnabled) {
            AppUtils.show(requireView().findViewById<ConstraintLayout>(R.id.foodieButton))
            // Hiding this text also makes reportMealManually send a null title.
            AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.searchManuallyText))
            requireView().findViewById<ConstraintLayout>(R.id.foodieButton).setOnClickListener {
                AnalyticsUtils.reportButton("go to capture food", requireView().findViewById<DictionaryTextView>(R.id.foodieText).text.toString(), FoodieFeature.segmentTag)

                val intent = createReportMealIntent(MealReportMode.Foodie, requireActivity(), getAdapterDate() ?: Date())
                (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(intent)
            }
        }
    }

    // Day currently shown by the days pager, if it is available
    private fun getAdapterDate(): Date? {
        // Gives null if the child fragment is absent or is not a NutritionDaysFragment.
        return (childFragmentManager.findFragmentById(com.abbott.adc.freestyle.mfs.us.R.id.nutritionDaysFragment)
                as? NutritionDaysFragment)?.currentDate?.time
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated so the requireView lookups inside find the inflated
        // layout.
        initView()

        handleEducationalContent()
    }

    private fun handleEducationalContent() {
        view?.findViewById<EducationalRecommendationsView>(R.id.edContent)?.let { edView ->
            EducationalRecommendationsManager.applyPendingData()
            edView.setOnViewAllClickListener {
                bottomBarViewModel.navigateTo(SelectedDomain.Educational)
            }

            // Tied to viewLifecycleOwner, so the view stops receiving data after it is destroyed.
            EducationalRecommendationsManager.subscribeToContent(
                EducationalContentScreen.Meals,
                viewLifecycleOwner
            ) {
                edView.setData(it)
            }
        }
    }

    override fun getTitle(): String = "Meals_domain_header"

    override fun handleRedirect() {
        super.handleRedirect()

        arguments?.let { arg ->
            if (arg.getString("subdomain") == "subdomain_add_meal") {
                // A positive item_id copies that meal and opens it once the copy is observed; the
                // meal_type branch runs only when this item_id check gives null.
                arg.getInt("item_id", -1).GreaterThenZeroOr()?.let { mealId ->
                    nutritionDomainViewModel.copyExistingMeal(mealId.toInt())
                        .observeOnce(viewLifecycleOwner) { meal ->
                            meal?.let {
                                reportMeal(it)
                            }
                        }
                } ?: (arg.getInt("meal_type", -1).GreaterThenOr(0, true))?.let {
                    // The meal type comes from GreaterThenOr(0, true) on meal_type, with -1 when
                    // the argument is absent.
                    reportMeal(nutritionDomainViewModel.createEmptyMeal(it.toInt()))
                }
            }

            // Checked separately from the subdomain branch, so the same arguments can open the
            // report screen twice.
            Action.runOnAction(arg, Action.LOG) {
                reportMeal()
            }
        }
    }

    /**
     * An existing meal for which MealsUtils.isFoodie is true gives FoodieEdit, any other existing
     * meal Edit; with no meal, Foodie when the feature is available, else Manual.
     */
    private fun getMealReportMode(mealToEdit: Meal?): MealReportMode {
        return mealToEdit?.let {
            if (MealsUtils.isFoodie(it)) MealReportMode.FoodieEdit else MealReportMode.Edit
        } ?: if (FoodieFeature.isFeatureAvailable()) MealReportMode.Foodie else MealReportMode.Manual
    }

    private fun reportMeal(mealToEdit: Meal? = null) {
        // For a new meal date is null, so the date becomes today and the time falls back to now
        // inside createReportMealIntent.
        val date = mealToEdit?.reportedFor?.let { AppUtils.toDate(it, true) }
        val intent = createReportMealIntent(
            getMealReportMode(mealToEdit),
            requireActivity(),
            date ?: Date(),
            date,
            mealToEdit
        )
        (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(intent)
    }
}
