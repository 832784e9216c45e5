/*
 * A screen for changing the amount and serving unit of one food item while a meal is being
 * reported. It works on the Food that FoodUtils.copyFood returns for the shared view model's
 * editFoodItem. Each valid amount or unit change rescales that object's nutrients and pushes it to
 * a fragment-scoped wheel view model, whose observed data redraws the nutrition wheel. Saving is
 * allowed only for a positive typed amount. It hands the object back to the shared view model and
 * moves the stage to manual search or to the meal breakdown, depending on the current stage. Back
 * press chooses between the same two stages.
 */
package com.evvolor.app.presentation.nutrition.view.meal

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.ActionBarFragment
import com.evvolor.app.R
import com.evvolor.app.domain.nutrition.feature.NutritionFactsWheelFeature
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.model.EvvolorPickerAnalyticsData
import com.evvolor.app.presentation.common.model.EvvolorPickerData
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.common.view.EvvolorPickerBottomSheet
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage.EditSearchableFoodItem
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage.MealBreakdown
import com.evvolor.app.presentation.nutrition.model.meal.ServingEnum
import com.evvolor.app.presentation.nutrition.util.FoodUtils
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionFactsWheelView
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.SearchFoodsViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.wheel.NutritionFactsViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.hideKeyboard
import com.evvolor.app.util.toVisibility
import com.evvolor.app.util.validateWithSegment
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Serving

@StabilityInferred(parameters = 0)
class EditFoodItemFragment:
    ActionBarFragment(R.layout.fragment_edit_food_item) {

    /**
     * Obtained from the activity's store, so every fragment of the same activity gets this one
     * instance, with its stage and editFoodItem.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(ReportMealViewModel::class.java)
    }

    /**
     * Scoped to this fragment and used only to feed the nutrition wheel on this screen.
     */
    private val wheelViewModel by lazy {
        ViewModelProvider(this).get(NutritionFactsViewModel::class.java)
    }

    /**
     * Optional name from the arguments. When present it replaces the food label on save and is
     * forwarded in the manual search stage's extras.
     */
    private val foodLabel by lazy {
        arguments?.getString("FOOD_ITEM_NAME")
    }

    /**
     * Built once, on first access. Amount and unit changes mutate this object, and this same
     * object is passed to the view model on save. If it is null, the wheel, rescaling and unit
     * selection all do nothing.
     */
    private val editFood by lazy {
        FoodUtils.copyFood(viewModel.editFoodItem)
    }

    /**
     * Mirrors saveFood's branch. It replaces the extras of the same ManualSearch value with a
     * bundle holding RESTORE_SEARCH, which getManualSearchStage may later overwrite.
     */
    private val onBackPress: () -> Unit = {
        viewModel.setStage(if (viewModel.getStage() == EditSearchableFoodItem) MealReportStage.ManualSearch
            .apply {
                extras = Bundle().apply {
                    putBoolean("RESTORE_SEARCH", true)
                }
            } else MealBreakdown)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The unit label is set before the amount field, and both run before the wheel is filled
        // from editFood.
        initServingUnitPicker()
        initAmountPicker()
        requireView().findViewById<DictionaryButton>(R.id.saveEditButton).apply {
            segmentTag = this@EditFoodItemFragment.segmentTag
            setOnClickListener {
                // Nothing is saved and search results are kept while validation fails.
                if (validate()) {
                    saveFood()
                    clearPersistedSearchResults()
                }
            }
        }
        initNutritionWheel()
    }

    private fun clearPersistedSearchResults() {
        // This is a static field on SearchFoodsViewModel, so clearing it affects any later
        // instance that reads it.
        SearchFoodsViewModel.searchResults = null
    }

    private fun initNutritionWheel() {
        requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionBreakdown).forceNutritionFacts()
        editFood?.let {
            updateUI(it)
            // The observer is bound to the view lifecycle, so wheel updates stop when the view is
            // destroyed.
            wheelViewModel.observeData(viewLifecycleOwner) {wheelData ->
                requireView().findViewById<NutritionFactsWheelView>(R.id.nutritionBreakdown).updateData(wheelData)
            }
        }
    }

    private fun validate(): Boolean {
        val amountValid = validateAmount()
        // Shows the shared error text only on failure; on success it hides any error left from
        // before.
        requireView().findViewById<DictionaryTextView>(R.id.errorMsg).visibility = (!amountValid).toVisibility()
        return amountValid
    }

    private fun validateAmount(): Boolean {
        // Empty or non-numeric text parses to null and yields false without reporting to
        // validateWithSegment. The inner return exits the whole function with its result. This
        // check requires only a positive number. The 1000 limit is applied by the text watcher,
        // which disables the save button.
        val amount = requireView().findViewById<DictionaryEditText>(R.id.etAmount).text.toString().toFloatOrNull()
        return amount?.let {
            return requireView().findViewById<TextInputLayout>(R.id.tilAmount).validateWithSegment(
                name = "edit amount error", textValue = it.toString(), tags = segmentTag, success = it > 0)
        } ?: false
    }

    private fun saveFood() {
        // A searchable item is saved as a new food. Otherwise the existing entry is edited in
        // place.
        if (viewModel.getStage() == EditSearchableFoodItem) {

            foodLabel?.let {
                editFood?.foodLabel = it
            }

            viewModel.saveFood(editFood)
            viewModel.setStage(getManualSearchStage())
        } else {
            viewModel.editExistingFood(editFood)
            viewModel.setStage(MealBreakdown)
        }
    }

    private fun getManualSearchStage(): MealReportStage {
        // Extras are replaced only when foodLabel is present. Without it, the shared ManualSearch
        // value keeps whatever extras were set earlier.
        val stage = MealReportStage.ManualSearch
        foodLabel?.let {
            stage.extras = Bundle().apply {
                putString("FOOD_ITEM_NAME", it)
            }
        }
        return stage
    }

    private fun initAmountPicker() {

        // Falls back to "1" when the food or its chosen serving has no unit count.
        val amount = editFood?.chosenServing?.number_of_units?.let { AppUtils.formatNumber(it) } ?: "1"
        val editText = requireView().findViewById<DictionaryEditText>(R.id.etAmount)
        editText.apply {
            setText(amount)
            // Consumes Next and Done so the keyboard closes instead of moving focus.
            setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    this@EditFoodItemFragment.hideKeyboard()
                    true
                } else {
                    false
                }
            }
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    reportAmountFieldFocused()
                }
            }
        }

        // This listener is added after setText, so the initial amount does not trigger a rescale.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.errorMsg))
                requireView().findViewById<DictionaryButton>(R.id.saveEditButton).isEnabled = true
                val text = s.toString()
                // For example, "250.5" and "1000" pass. "0", "1000.1", "-3" and "abc" fail.
                var amountIsValid = text.isNotEmpty() && text.toFloatOrNull() != null
                if (amountIsValid) {
                    amountIsValid = text.toFloat() in (0.0..1000.0) && text.toFloat() > 0.0
                }
                // Fills the [min_amount] and [max_amount] placeholders of the dictionary text with
                // 0 and 1000.
                val amountError = Dictionary.get("Reactive_textfield_numericRange_error").replacePlaceHolder("0", "\\[min_amount\\]".toRegex())
                    .replacePlaceHolder("1000", "\\[max_amount\\]".toRegex())
                requireView().findViewById<TextInputLayout>(R.id.tilAmount).validateWithSegment(
                    name = "edit amount error",
                     textValue = text,
                    tags = segmentTag,
                    eventAction = "Reactive_textfield_numericRange_error",
                    success = amountIsValid,
                    text = amountError)
                if (!amountIsValid) {
                    requireView().findViewById<DictionaryTextView>(R.id.errorMsg).text = amountError
                    AppUtils.show(requireView().findViewById<DictionaryTextView>(R.id.errorMsg))
                    requireView().findViewById<DictionaryButton>(R.id.saveEditButton).isEnabled = false
                } else {
                    // Only valid amounts rescale the food. While invalid, the previous values
                    // stay, with save disabled.
                    onEditAmount(text.toFloatOrNull())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun reportAmountFieldFocused() {
        AnalyticsUtils.reportTextFieldFocused(name = "amount edit", list = segmentTag)
    }

    /**
     * Scales by newAmount / originalAmount, returning null if any input is null. For example,
     * nutrient 10, original 2 and new 3 give a ratio of 1.5 and a result of 15.
     */
    private fun <T : Number?> multipleNutrient(nutrientAmount: T?, originalAmount: Float?, newAmount: Float?): Float? {
        if (nutrientAmount == null || originalAmount == null || newAmount == null)
            return null
        val ratio = (newAmount / originalAmount)
        return (nutrientAmount.toFloat() * ratio)
    }

    private fun onEditAmount(newAmount: Float?) {
        val foodItem = editFood
        val serving = editFood?.chosenServing
        // Rejects a non-positive amount, a missing food and a missing chosen serving.
        if (foodItem != null && serving != null && newAmount != null && newAmount > 0.0) {
            updateNutrients(serving, newAmount)
            updateUI(foodItem)
        }
    }

    private fun updateUI(food: Food) {
        food.chosenServing?.let {
            handleEstimatedWeight(it)
        }
        // The wheel takes a list, so the single food is wrapped in one.
        wheelViewModel.setData(mutableListOf(food))
    }

    // Scales every nutrient and the metric weight by the ratio of the new amount to the current one
    private fun updateNutrients(serving: Serving, newAmount: Float?) {
        // Each entry reads and writes one nutrient on the serving. This runs while number_of_units
        // still holds the old amount, which the ratio depends on.
        NutritionFactsWheelFeature.nutrientsList.forEach {
            it.set(serving, multipleNutrient(it.get(serving), serving.number_of_units, newAmount))
        }

        newAmount?.let {
            // For example, 100 g at 2 units becomes 150 g at 3 units. With no unit count the
            // factor is 1, so the weight stays unchanged.
            serving.metric_serving_amount =
                serving.metric_serving_amount?.times(serving.number_of_units?.let { units -> it / units } ?: 1f)
            // Must come last, because both scalings above divide by the old unit count.
            serving.number_of_units = it
        }
    }

    private fun initServingUnitPicker() {

        val servings = getServingUnitList()

        val analytics = EvvolorPickerAnalyticsData(
            bottomSheetName = "select unit",
            pickerName = "select unit",
            confirmButtonName = "save unit",
            tags = segmentTag,
        )

        requireView().findViewById<DictionaryTextView>(R.id.servingUnitPicker).apply {
            // Shows the current serving's description if it is in the list, otherwise the first
            // entry.
            text = servings.find { it == editFood?.serving?.measurementDescription } ?: servings.first()
            setOnClickListener {
                val data = EvvolorPickerData(
                    displayedValues = servings.toTypedArray(),
                    startIndex = servings.indexOf(text.toString()).takeIf { it >= 0 } ?: 0,
                    wrapText = true)

                EvvolorPickerBottomSheet.Builder(
                    titleKey = "Select_serving_unit_picker_title",
                    pickerData = data,
                    analyticsData = analytics
                )
                    .setShowCloseButton(true)
                    .setOnSelected { selectedIndex ->
                        requireView().findViewById<DictionaryTextView>(R.id.servingUnitPicker).text = servings[selectedIndex]
                        // The label list is mapped from servings.serving in the same order, so
                        // selectedIndex addresses both.
                        updateSelectedServing(selectedIndex)
                    }.show(childFragmentManager)
            }
        }
    }

    private fun getServingUnitList(): List<String> {
        // With no servings, the only choice offered is the short grams key.
        return editFood?.servings?.serving?.map { it.measurementDescription.orEmpty() }
            ?: listOf(ServingEnum.GRAMS_SHORT.key)
    }

    private fun updateSelectedServing(selectedIndex: Int) {
        editFood?.let { food ->
            editFood?.servings?.serving?.get(selectedIndex)?.let { serving ->
                food.selectedServingId = serving.servingId
                food.serving = serving
                updateUI(food)
                // Setting the new serving's own unit count fires the text watcher. If the
                // formatted number parses back to the same value, the rescale ratio is 1.
                requireView().findViewById<DictionaryEditText>(R.id.etAmount).setText(serving.number_of_units?.let {  AppUtils.formatNumber(it) })
            }
        }
    }

    private fun handleEstimatedWeight(chosenServing: Serving) {
        // For gram-based servings the estimated-weight label and value are hidden. For other units
        // both are shown with the metric amount.
        if (chosenServing.measurementDescription.isGrams()) {
            AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.estimatedWeight))
            AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.estimatedWeightLabel))
        } else {
            AppUtils.show(requireView().findViewById<DictionaryTextView>(R.id.estimatedWeightLabel))
            AppUtils.show(requireView().findViewById<DictionaryTextView>(R.id.estimatedWeight))
            // Formatted to two decimals. If the metric amount is null, a null value is passed to
            // the text key.
            val amount = chosenServing.metric_serving_amount?.let { AppUtils.formatNumber(it, 2) }
            requireView().findViewById<DictionaryTextView>(R.id.estimatedWeight).setTextKey(
                textKey = "General_amount_grams_label",
                value = amount)
        }
    }

    private fun String?.isGrams(): Boolean {
        // Matches either the long or the short grams key. A null description is not grams.
        return this == ServingEnum.GRAMS.key || this == ServingEnum.GRAMS_SHORT.key
    }

    override fun getSegmentTag(): ArrayList<String> =
        try {
            // If isFoodieReport throws, the nutrition domain tag is used.
            if (viewModel.isFoodieReport()) {
                FoodieFeature.segmentTag
            } else {
                NutritionDomainFragment.segmentTag
            }
        } catch (e: Exception) {
            NutritionDomainFragment.segmentTag
        }

    override fun showNotificationCenter(): Boolean = false

    override fun getOnBackPress(): () -> Unit = onBackPress

    override fun getTitle(): String {
        // Falls back to the dictionary title when capitalizeFirstLetter returns null.
        return AppUtils.capitalizeFirstLetter(
            viewModel.editFoodItem?.displayName) ?: Dictionary.get("Edit_meal_title")
    }

    override fun getActionBarColor(): Int = R.color.status_bar_color

    override fun getAppScreenName(): String = "Ingredient edit"
}
