/*
 * Bottom sheet showing the food held in EditMealViewModel.currentFood, with its amount, serving
 * description and macro values, and letting the user save, remove or re-portion it. Every
 * currentFood emission recomputes isEditing and the serving list, then redraws through updateUI,
 * which shows a loading dialog while the food is null. The pickers push amount and serving changes
 * back into the view model. An ERROR in foodRequestStatus dismisses the sheet with a general error
 * dialog.
 */
package com.evvolor.app.domains.meals.ui.mealsSearch

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.common.util.nutrition.FoodLibraryConfiguration
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.observeOnce
import com.evvolor.core.utils.roundString
import com.evvolor.mealslibrary.models.Food
import kotlinx.android.synthetic.main.bottom_sheet_report_meal.*
import kotlin.sequences.asIterable
import kotlin.sequences.generateSequence

/**
 * Starts at start and keeps adding step while the sum stays at or below endInclusive:
 * (0f..1f).step(0.25f) gives 0, 0.25, 0.5, 0.75, 1. start is always yielded, so (2f..1f).step(1f)
 * gives only 2. Infinite or NaN bounds and a step that is not positive fail require with
 * IllegalArgumentException.
 */
fun ClosedRange<Float>.step(step: Float): Iterable<Float> {
    require(start.isFinite())
    require(endInclusive.isFinite())
    require(step > 0.0) { "Step must be positive, was: $step." }
    val sequence = generateSequence(start) { previous ->
        if (previous == Float.POSITIVE_INFINITY) return@generateSequence null
        val next = previous + step
        if (next > endInclusive) null else next
    }
    return sequence.asIterable()
}

class ReportFoodBottomSheet(
        private val itemName: String? = null,
        private val finishedListener: (() -> Unit)? = null
) : BaseBottomSheet(R.layout.bottom_sheet_report_meal) {

    /**
     * Stays null until currentFood emits; updateUI treats null as the loading state.
     */
    private var foodData: Food? = null
    /**
     * True when the shown food's id is already in currentFoods, which turns the buttons into
     * replace and delete actions.
     */
    private var isEditing: Boolean = false
    private lateinit var editMealViewModel: EditMealViewModel
    private var servings: List<String>
    private var loadingDialog: EvvolorLoadingDialog? = null

    init {
        // foodData is always null at construction, so servings starts empty and is filled by the
        // currentFood observer.
        servings = foodData?.servings?.serving?.map { it.servingDescription.orEmpty() }?.toList() ?: arrayListOf()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Segment.reportScreen("Meal Food Info")

        // Set initial texts
        carbRow.setValue(type = Dictionary.get("Carb_label"))
        proteinRow.setValue(type = Dictionary.get("Protein_label"))
        fatRow.setValue(type = Dictionary.get("Fat_label"))
        calRow.setValue(type = Dictionary.get("Carlories_label"), formatAsGram = false)
        calRow.visibility = if (MealFeatures.isHidingCalories()) View.GONE else View.VISIBLE

        // Set ViewModel
        editMealViewModel = ViewModelProvider(requireActivity()).get(EditMealViewModel::class.java)
        editMealViewModel.currentMeal.observeOnce(viewLifecycleOwner, Observer {
            image.setImageResource(it.getMealType().iconRes)
        })
        editMealViewModel.currentFood.observe(viewLifecycleOwner, Observer {
            // foodLabel is overwritten with itemName on every emission, even when itemName is
            // null.
            it?.foodLabel = itemName
            foodData = it
            isEditing = editMealViewModel.currentFoods.value?.any { it.foodId == foodData?.foodId } ?: false
            servings = foodData?.servings?.serving?.map { it.servingDescription.orEmpty() }?.toList() ?: arrayListOf()
            updateUI()
        })

        // Reset before observing because LiveData hands an observer its current value; an ERROR
        // left from an earlier request would otherwise dismiss this sheet at once.
        editMealViewModel.foodRequestStatus.value = null
        editMealViewModel.foodRequestStatus.observe(viewLifecycleOwner, Observer { status ->
            if (status?.status == Status.ERROR) {
                hideLoader()
                // Dismissing and the error dialog both happen only while a context is available.
                context?.let {
                    dismiss()
                    ErrorDialog.showGeneralError(it)
                }
            }
        })

        // Set clicks
        servingSizeSpinner.setOnClickListener {
            // The picker opens at index 1, and the chosen portion string is parsed with toFloat
            // before it is sent as the new amount.
            val portions = FoodLibraryConfiguration.getInstance().getPortionSizes()
            BottomSheetHelpers.openBottomSheetPicker(
                    Dictionary.get("Select_portion_picker_title"),
                    null,
                    it.context,
                    portions,
                    1) {
                editMealViewModel.updateAmount(portions[it].toFloat())
            }
        }
        servingPortionSpinner.setOnClickListener {
            BottomSheetHelpers.openBottomSheetPicker(Dictionary.get("Select_serving_picker_title"),
                    null,
                    it.context,
                    servings,
                    0,
                    withCancelAction = true) {
                // The picked index maps straight into the serving list, because servings was built
                // by mapping that same list in order.
                foodData?.servings?.serving?.get(it)?.let {
                    editMealViewModel.updatePortion(it)
                }
            }
        }
        // When editing, the old entry is removed before addFood, so saving replaces it. For a new
        // food, the serving whose servingId equals selectedServingId (parsed with toInt) is set
        // first. finishedListener runs after dismiss; in the search screen it closes the search.
        addIngredientsBtn.setOnClickListener {
            if (isEditing) {
                editMealViewModel.remove(foodData)
            } else {
                val servings = editMealViewModel.currentFood.value?.servings
                val servingId = editMealViewModel.currentFood.value?.selectedServingId
                if (servings != null && servingId != null) {
                    val serving = servings.serving.firstOrNull { it.servingId == servingId.toInt() }
                    if (serving != null) {
                        editMealViewModel.currentFood.value?.serving = serving
                    }
                }
            }
            editMealViewModel.addFood(foodData)
            dismiss()
            finishedListener?.invoke()
        }
        // In editing mode this button is labelled delete and removes the food; otherwise it only
        // dismisses.
        backBtn.setOnClickListener {
            if (isEditing) {
                editMealViewModel.remove(foodData)
            }
            dismiss()
        }
    }

    private fun updateUI() {
        // INVISIBLE keeps the buttons' layout space while loading, so the sheet does not jump when
        // the food arrives.
        val showButtons = if (foodData == null) View.INVISIBLE else View.VISIBLE
        addIngredientsBtn.visibility = showButtons
        servingSizeSpinner.visibility = showButtons
        servingPortionSpinner.visibility = showButtons

        if (foodData != null) {
            hideLoader()
        } else {
            displayLoader()
        }

        addIngredientsBtn.setTextKey("Save_button")
        backBtn.setTextKey(if (isEditing) "Delete_button" else "Cancel_button")


        if(isEditing && MealFeatures.shouldHideMealDetails()){
            AppUtils.hide(addIngredientsBtn)
        }

        // The title reads "name, brand", or only the name when the brand is null or empty, and is
        // empty when there is no food.
        val extraTitle = if (foodData?.brandName.isNullOrEmpty()) "" else ", ${foodData?.brandName}"
        title.text = foodData?.displayName?.let { "$it$extraTitle" } ?: ""
        // servingSize scales every nutrient: 12 g carbohydrate per serving with servingSize 1.5
        // shows 18. A missing nutrient shows 0.
        val serving = foodData?.servingSize ?: 1.0f
        servingSizeSpinner.text = AppUtils.toReducedString(serving)

        // Values are redrawn only when chosenServing is set; otherwise the rows keep whatever they
        // showed before.
        foodData?.chosenServing?.let { chosenServing ->
            servingPortionSpinner.text = chosenServing.servingDescription
            val carb = chosenServing.carbohydrate?.let { it * serving } ?: 0f
            val fat = chosenServing.fat?.let { it * serving } ?: 0f
            val protein = chosenServing.protein?.let { it * serving } ?: 0f
            val calories = chosenServing.calories?.let { it * serving } ?: 0f
            carbRow.setValue(amount = carb.roundString())
            fatRow.setValue(amount = fat.roundString())
            proteinRow.setValue(amount = protein.roundString())
            calRow.setValue(amount = calories.roundString(), formatAsGram = false)
        }

        if (MealFeatures.shouldHideMealDetails()) {
            AppUtils.hide(ingredientAmounts)
        }
    }

    private fun displayLoader() {
        // Any earlier dialog is cancelled first so only one is ever referenced and later
        // cancelled.
        hideLoader()
        val loadingDi = EvvolorLoadingDialog(requireActivity(), Dictionary.get("Meals_report_loading"))
        loadingDi.show()
        loadingDialog = loadingDi
    }

    private fun hideLoader() {
        loadingDialog?.cancel()
    }

    override fun onDestroyView() {
        // Cancelled here so the dialog does not outlive the sheet's view.
        hideLoader()
        super.onDestroyView()
    }

}
