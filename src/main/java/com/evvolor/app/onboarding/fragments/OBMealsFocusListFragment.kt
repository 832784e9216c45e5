/*
 * Builds the meals-focus question as a list-selection screen. It picks the analytics name and
 * bottom-sheet mode from the fromGoalSuggestion argument, then hands three dictionary-backed
 * choices with icons to the base class through setUiComponents. The title, error text and button
 * label go to the base class as key strings.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter.SimpleChoiceItem
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
class OBMealsFocusListFragment : OBListSelectionBaseFragment() {
    override val hasNext: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The result is null when the fragment has no arguments, which is why the checks below
        // compare with true.
        val fromGoalSuggestion = arguments?.getBoolean("fromGoalSuggestion", false)

        if (fromGoalSuggestion == true) {
            // Bottom-sheet parameters are set before the base onViewCreated runs.
            setParamsForBottomSheet()
            Segment.reportScreen("Meals Select Focus")
        } else
            Segment.reportScreen("Onboarding Meals Questionnaire 1")

        super.onViewCreated(view, savedInstanceState)

        // In bottom-sheet mode the headline view is hidden after the base class has set up the
        // view, and the headline argument below is empty in both modes.
        if (fromGoalSuggestion == true) {
            AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.txtHeadline))
        }

        // Item labels are resolved through Dictionary here, whereas title, error and button are
        // passed as key strings.
        val items: Array<SimpleChoiceItem> = arrayOf(
            SimpleChoiceItem(Dictionary.get("OB_meals_focus_title_1"), R.drawable.ic_ob_list_focus_diet),
            SimpleChoiceItem(Dictionary.get("OB_meals_focus_title_2"), R.drawable.ic_ob_list_focus_satisfied),
            SimpleChoiceItem(Dictionary.get("OB_meals_focus_title_3"), R.drawable.ic_ob_list_focus_energy)
        )

        setUiComponents(
            items = items.toList(),
            headline = "",
            title = "OB_meals_question1_title",
            errorText = "OB_meals_question1_error",
            confirmBtnText = "OB_meals_question1_next_button"
        )
    }

    override fun getScreenName(): String {
        return ""
    }

}
