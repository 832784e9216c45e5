/*
 * Builds the meals-places question as a list-selection screen with four icon choices, such as
 * grocery store, work, restaurant and home. The fromGoalSuggestion argument decides the analytics
 * screen name, the bottom-sheet mode and whether the headline is hidden. The choices and the key
 * strings for title, error and button go to the base class through setUiComponents.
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
class OBMealsPlacesListFragment : OBListSelectionBaseFragment() {

    override val hasNext: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The result is null without arguments, so only an explicit true enables bottom-sheet
        // mode.
        val fromGoalSuggestion = arguments?.getBoolean("fromGoalSuggestion", false)

        if (fromGoalSuggestion == true) {
            Segment.reportScreen("Meals Select Place")
            setParamsForBottomSheet()
        } else
            Segment.reportScreen("Eating Challenges Location")

        super.onViewCreated(view, savedInstanceState)

        // The headline is hidden only after the base onViewCreated has run, so the view exists
        // when requireView() is called.
        if (fromGoalSuggestion == true)
            AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.txtHeadline))

        // Labels come from Dictionary at creation time, and the order here is the order shown in
        // the list.
        val items: Array<SimpleChoiceItem> = arrayOf(
            SimpleChoiceItem(Dictionary.get("OB_meals_places_title_1"), R.drawable.ic_ob_list_grocery_store),
            SimpleChoiceItem(Dictionary.get("OB_meals_places_title_2"), R.drawable.ic_ob_list_work),
            SimpleChoiceItem(Dictionary.get("OB_meals_places_title_3"), R.drawable.ic_ob_list_restarunt),
            SimpleChoiceItem(Dictionary.get("OB_meals_places_title_4"), R.drawable.ic_ob_list_home),
        )

        setUiComponents(
            items = items.toList(),
            headline = "",
            title = "OB_meals_question4_title",
            errorText = "OB_meals_question4_error",
            confirmBtnText = "OB_meals_question4_next_button"
        )
    }

    override fun getScreenName(): String {
        return ""
    }
}
