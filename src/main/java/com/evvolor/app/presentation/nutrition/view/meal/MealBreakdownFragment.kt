/*
 * Shows a meal's foods as an editable list next to a nutrition wheel, and lets the user edit
 * ingredients, change meal details and log or save the meal. All four view models are scoped to
 * the activity, so this fragment shares their state with other screens of the same activity. Food
 * changes from ReportMealViewModel refill the adapter and feed the wheel view model, whose
 * observed data then redraws the wheel view. Edit mode swaps the edit toggle for a save container
 * and back. Manual reports and meal edits force edit mode and hide the toggle controls.
 */
package com.evvolor.app.presentation.nutrition.view.meal

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.evvolor.app.ActionBarFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView
import com.evvolor.app.presentation.nutrition.adapter.meal.MealBreakdownAdapter
import com.evvolor.app.presentation.nutrition.model.meal.FoodGroup
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.presentation.nutrition.view.meal.bottomsheet.EditMealDetailsBottomSheet
import com.evvolor.app.presentation.nutrition.view.meal.bottomsheet.FoodieDisclaimerBottomSheet
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionFactsWheelView
import com.evvolor.app.presentation.nutrition.viewmodel.foodie.FoodieViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.SearchFoodsViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.wheel.NutritionFactsViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.app.view.LoadingButton
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.observeOnce
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.MealGoal

import evvolor.com.widgets.EvvolorImageView

class MealBreakdownFragment : ActionBarFragment(R.layout.fragment_meal_breakdown) {

    /**
     * Assigned in initView. observeMeal and the click handlers use it, so onViewCreated must call
     * initView first.
     */
    private lateinit var mealAdapter: MealBreakdownAdapter
    /**
     * Set only by forceEditMode. The food observer then also shows the log error when every item
     * is unselected.
     */
    private var forceEdit = false
    /**
     * Read once, in initView, and only when edit mode is not forced. It must be set before the
     * view is created to open in toggled edit mode.
     */
    var applyEditMode = false

    /**
     * Lazy, so requireActivity is called on first use rather than at construction, when no
     * activity is attached yet.
     */
    private val viewModel: ReportMealViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ReportMealViewModel::class.java)
    }

    private val foodieViewModel: FoodieViewModel by lazy {
        ViewModelProvider(requireActivity()).get(FoodieViewModel::class.java)
    }

    private val mealsDomainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MealsDayViewModel::class.java)
    }

    private val wheelViewModel: NutritionFactsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(NutritionFactsViewModel::class.java)
    }

    /**
     * Handed to the adapter together with addIngredient, so row actions reach the view model
     * without the adapter holding it.
     */
    private val editIngredient: (Food) -> Unit = { viewModel.editIngredient(it) }

    private val addIngredient: (FoodGroup) -> Unit = { viewModel.addIngredient(it) }

    /**
     * Order matters: initView builds the adapter, subscribeButtons and observeMeal reference it,
     * and the first food emission may arrive right after observing starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        subscribeButtons()
        observeMeal()
    }

    private fun updateMealDetails() {
        requireView().findViewById<DictionaryTextView>(R.id.mealType).text = viewModel.getMealType()?.text
        requireView().findViewById<DictionaryTextView>(R.id.mealDetailsText).text = viewModel.getFoodieMealDateFormat()
    }

    private fun observeMeal() {
        viewModel.observeCurrentFoods(viewLifecycleOwner) {
            val mealFoods = with(MealsUtils) { it.toFoodGroups() }
            mealAdapter.update(mealFoods)
            // The wheel gets the full food list here, but the adapter callback in initView passes
            // only the selected foods.
            wheelViewModel.setData(it)

            // True when every group item is unselected; that state disables both save and log.
            val isEmpty = MealsUtils.isAllUnselected(mealFoods)
            requireView().findViewById<DictionaryTextView>(R.id.editErrorMsg).visibility = isEmpty.toVisibility(true)
            // The log error is shown only in forced edit mode, since otherwise the log container
            // is hidden while editing.
            requireView().findViewById<DictionaryTextView>(R.id.logErrorMsg).visibility = (isEmpty && forceEdit).toVisibility(true)
            requireView().findViewById<DictionaryButton>(R.id.saveEditButton).isEnabled = !isEmpty
            requireView().findViewById<LoadingButton>(R.id.logButton).isEnabled = !isEmpty
        }
        viewModel.observeMealDetails(viewLifecycleOwner) {
            updateMealDetails()
        }
        // Closes the loop started by setData calls: the wheel view model's output is drawn on the
        // wheel view.
        wheelViewModel.observeData(viewLifecycleOwner) {
            requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionBreakdown).updateData(it)
        }
    }


    private fun subscribeButtons() {
        requireView().findViewById<ConstraintLayout>(R.id.editIngredientsButton).setOnClickListener {
            handleEditMode()
            // Reports the label's current text, which initView has replaced with an underlined
            // copy.
            AnalyticsUtils.reportButton("edit meal", requireView().findViewById<DictionaryTextView>(R.id.editLabel).text.toString(), segmentTag)
        }
        requireView().findViewById<DictionaryButton>(R.id.saveEditButton).segmentTag = segmentTag
        requireView().findViewById<DictionaryButton>(R.id.saveEditButton).setOnClickListener {
            // Save is visible only in edit mode, so this toggle leaves edit mode before the meal
            // is stored.
            handleEditMode()
            // Unselected items are dropped here, so they are removed from the meal instead of kept
            // as unchecked rows.
            val foods = MealsUtils.removeUnselectedItems(mealAdapter.getMeal())
            viewModel.updateMeal(foods)
        }

        requireView().findViewById<ConstraintLayout>(R.id.editMealButton).setOnClickListener {
            EditMealDetailsBottomSheet().show(requireActivity().supportFragmentManager, "EditMealDetails")
            AnalyticsUtils.reportButton("edit meal timing", segmentTag = segmentTag)
        }

        requireView().findViewById<LoadingButton>(R.id.logButton).apply {
            setTextKey(if (viewModel.isEditingMeal()) "Save_button" else "Log_meal_button_new")
            segmentTag = this@MealBreakdownFragment.segmentTag
            setOnClickListener {
                logMeal()
            }
        }
    }

    private fun logMeal() {
        // Marks the request as pending; the callback below and the back-press handler both read
        // this flag.
        requireView().findViewById<LoadingButton>(R.id.logButton).isLoading = true
        // observeOnce takes a single goal value and detaches, so one click reports at most once
        // per goal emission.
        mealsDomainViewModel.currentGoal.observeOnce(viewLifecycleOwner, Observer<MealGoal> { goal ->
            viewModel.reportMeal(goal) { isSuccess ->
                // Ignore the result if the log request is no longer pending
                if (requireView().findViewById<LoadingButton>(R.id.logButton).isLoading) {
                    requireView().findViewById<LoadingButton>(R.id.logButton).isLoading = false
                    if (isSuccess) {
                        handleSuccessLog()
                    } else {
                        ErrorDialog.showGeneralError(requireContext())
                    }
                }
            }
        })
    }

    internal fun handleSuccessLog() {
        // Clears the shared static search results before moving the report flow to its Done stage.
        SearchFoodsViewModel.searchResults = null
        viewModel.setStage(MealReportStage.Done)
    }

    private fun initView() {
        val image = requireView().findViewById<EvvolorImageView>(R.id.image)
        with(AppUtils) {
            // The captured image is shown only for a foodie report, although the bitmap is always
            // assigned.
            if (viewModel.isFoodieReport()) image.show() else image.hide()
        }
        image.setImageBitmap(foodieViewModel.image)
        val disclaimerAction = requireView().findViewById<EvvolorImageView>(R.id.disclaimerInfo)
        // Uses isFoodie rather than isFoodieReport, so the two checks may differ.
        disclaimerAction.visibility = viewModel.isFoodie().toVisibility()
        disclaimerAction.setOnClickListener {
            FoodieDisclaimerBottomSheet().show(requireActivity().supportFragmentManager, "FoodieDisclaimer")
        }

        requireView().findViewById<LoadingButton>(R.id.logButton).setTextKey(if (viewModel.isEditingMeal()) "Save_button" else "Log_meal_button_new")

        updateMealDetails()

        // Wraps the whole label text in an underline span covering 0 to its length; the text keeps
        // its content.
        val underlinedLabel = SpannableString(requireView().findViewById<DictionaryTextView>(R.id.editLabel).text)
        underlinedLabel.setSpan(UnderlineSpan(), 0, underlinedLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<DictionaryTextView>(R.id.editLabel).text = underlinedLabel

        // Each adapter change is stored in the view model, and the wheel is given only the
        // selected foods.
        mealAdapter = MealBreakdownAdapter(editIngredient, addIngredient) {
            viewModel.updateMeal(it)
            val selectedFoods = MealsUtils.mapSelectedFoods(it)
            wheelViewModel.setData(selectedFoods)
        }

        mealAdapter.segmentName = requireView().findViewById<EvvolorRecyclerView>(R.id.rvFoodieMeal).segmentName
        mealAdapter.segmentTag = segmentTag
        requireView().findViewById<EvvolorRecyclerView>(R.id.rvFoodieMeal).apply {
            adapter = mealAdapter
            usePressEvent = false
            useExposedEvent = false
        }

        // Forced edit takes precedence: applyEditMode is ignored for manual reports or meal edits.
        if (viewModel.isManualReport() || viewModel.isEditingMeal()) forceEditMode()
        else if (applyEditMode) handleEditMode()
    }

    private fun forceEditMode() {
        forceEdit = true
        // Sets edit mode directly instead of toggling, so the result does not depend on the
        // adapter's previous state.
        mealAdapter.isEditMode = true
        with(AppUtils) {
            requireView().findViewById<ConstraintLayout>(R.id.editIngredientsButton).hide()
            requireView().findViewById<ConstraintLayout>(R.id.editButtonContainer).hide()
            requireView().findViewById<ConstraintLayout>(R.id.logButtonContainer).show()
        }
    }

    private fun handleEditMode() {
        // Toggles, so each call flips the mode. For example, two calls leave the UI as it was.
        mealAdapter.toggleEditMode()
        val isEditMode = mealAdapter.isEditMode
        requireView().findViewById<ConstraintLayout>(R.id.editIngredientsButton).visibility = (!isEditMode).toVisibility()
        requireView().findViewById<ConstraintLayout>(R.id.editButtonContainer).visibility = isEditMode.toVisibility()
        // The log container shows only outside edit mode, and any stale log error is hidden on
        // every toggle.
        requireView().findViewById<ConstraintLayout>(R.id.logButtonContainer).visibility = (!isEditMode).toVisibility(true)
        with(AppUtils) {
            requireView().findViewById<DictionaryTextView>(R.id.logErrorMsg).hide()
        }
    }

    /**
     * The confirm action runs handleBackFromBreakdown. Cancel only dismisses the dialog.
     */
    private fun confirmExit() = ErrorDialog(
        requireActivity(),
        ErrorTypes.WARNING,
        textTitle = Dictionary.get("Popup_leave_screen_title"),
        textBody = Dictionary.get("Popup_leave_screen_body"),
        textButton = Dictionary.get("Popup_leave_screen_button"),
        popupName = "leave meal breakdown",
        optionalTextButton = Dictionary.get("Popup_leave_screen_cancel_button"),
        cancelable = true,
        tags = segmentTag
    ) {
        viewModel.handleBackFromBreakdown()
    }.showDialog()

    /**
     * While a log request is pending, back press skips the exit dialog, but the exit analytics
     * event is still reported.
     */
    override fun getOnBackPress(): () -> Unit = {
        if (!requireView().findViewById<LoadingButton>(R.id.logButton).isLoading) confirmExit()
        AnalyticsUtils.reportButton("exit", segmentTag = segmentTag)
    }


    override fun getTitle(): String = Dictionary.get("Meal_details_title")

    override fun showNotificationCenter(): Boolean = false

    /**
     * Any exception from the foodie check falls back to the nutrition domain tag.
     */
    override fun getSegmentTag(): ArrayList<String> =
        try {
            if (viewModel.isFoodieReport()) FoodieFeature.segmentTag else NutritionDomainFragment.segmentTag
        } catch (e: Exception) {
            NutritionDomainFragment.segmentTag
        }

    override fun getActionBarColor(): Int = R.color.status_bar_color
}
