/*
 * A bottom sheet for picking a meal type, which writes the choice into the
 * EditMealDetailsViewModel owned by the parent fragment. onViewCreated pairs each option view with
 * a MealEnum.Type in options, then highlights the type already stored in the view model. Tapping
 * an option runs unselectAllOthers and setSelectedType, so one view carries the selected style,
 * and then sends a picker analytics event. Only the confirm button copies the selected option's
 * type back to the view model.
 */
package com.evvolor.app.presentation.nutrition.view.meal.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initPickerValueSelected
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.viewmodel.meal.EditMealDetailsViewModel
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
class MealTypeFragment :
    BaseBottomSheetFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_select_meal) {

    /**
     * The view model is scoped to parentFragment, so this sheet and its host share one instance.
     * The sheet must be shown as a child fragment, or the non-null assertion throws on first
     * access.
     */
    private val editViewModel by lazy {
        ViewModelProvider(parentFragment!!).get(EditMealDetailsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DictionaryTextView>(R.id.title).setTextKey("Meal_drink_label")
        requireView().findViewById<DictionaryTextView>(R.id.subtitle).hide()

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            show()
            segmentTag = (parentFragment as? AnalyticsBaseBottomSheet)?.segmentTag
            setOnClickListener {
                // options is read when the button is clicked, so assigning it further down is
                // fine. When no option is selected, the tap leaves the view model unchanged.
                val option = options.firstOrNull { it.first.isSelected }
                if (option != null) {
                    handleMealOptionSelected(option.second)
                }
            }
        }

        // This must be assigned before setSelectedType runs at the end of this method, because
        // that call reads it. The pair order fixes which view maps to which type.
        options = listOf(
            requireView().findViewById<DictionaryTextView>(R.id.optionBreakfast) to MealEnum.Type.Breakfast,
            requireView().findViewById<DictionaryTextView>(R.id.optionLunch) to MealEnum.Type.Lunch,
            requireView().findViewById<DictionaryTextView>(R.id.optionDinner) to MealEnum.Type.Dinner,
            requireView().findViewById<DictionaryTextView>(R.id.optionSnack) to MealEnum.Type.Snack,
            requireView().findViewById<DictionaryTextView>(R.id.optionDrink) to MealEnum.Type.Drink,
        )

        options.forEach {
            val label = it.first.text
            // A label containing a space, such as a two-word label, may wrap onto two lines, while
            // a single-word label stays on one line.
            it.first.maxLines = if (label.contains(" ")) {
                2
            } else {
                1
            }
        }

        options.forEach { item ->
            item.first.setOnClickListener {
                it.isSelected = !it.isSelected
                unselectAllOthers(item)
                setSelectedType(item.second)
                if (it.isSelected) {
                    reportSegmentedEvent(item.second)
                }
            }
        }
        // With no argument, the default takes editViewModel.type and preselects the stored type.
        // If no option matches, every option is shown unselected.
        setSelectedType()
    }

    private fun reportSegmentedEvent(type: MealEnum.Type) {
        UiComponentsBuilder().initPickerValueSelected(
            pickerTitle = bottomSheetName,
            pickerValueSelected = type.text
        ).sendReport(
            segmentTag = (parentFragment as? AnalyticsBaseBottomSheet)?.segmentTag
        )
    }

    private lateinit var options: List<Pair<DictionaryTextView, MealEnum.Type>>

    /**
     * Views are compared by reference, and every other option is restyled as unselected. When
     * item.first is null, as setSelectedType passes for an unmatched type, every option is reset.
     */
    private fun unselectAllOthers(item: Pair<DictionaryTextView?, MealEnum.Type?>) {
        options.forEach {
            if (it.first != item.first) {
                it.first.isSelected = false
                it.first.setTextAppearance(com.abbott.adc.freestyle.mfs.us.R.style.Body16_neutral_2)
            }
        }
    }

    /**
     * The default argument is evaluated on each call, so it reflects the view model's current
     * type.
     */
    private fun setSelectedType(selectedType: MealEnum.Type? = editViewModel.type) {
        val options = options.firstOrNull { it.second == selectedType }?.first
        options?.let {
            it.isSelected = true
            it.setTextAppearance(com.abbott.adc.freestyle.mfs.us.R.style.Body16_SemiBold_Primary_2_4)
        }
        unselectAllOthers(options to selectedType)
    }

    private fun handleMealOptionSelected(type: MealEnum.Type){
        editViewModel.type = type
    }

    /**
     * This value is also sent as the picker title in reportSegmentedEvent.
     */
    override val bottomSheetName: String
        get() = "update type"

    override fun getScreenName(): String {
        return "Meal Type Selection"
    }
}
