/*
 * Onboarding list screen for picking an eating challenge from four fixed choices. When the
 * fromGoalSuggestion argument is true it runs as a bottom sheet, reports a different analytics
 * screen name and hides the headline. The choices and the dictionary keys for title, error and
 * button text go to the base class through setUiComponents.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary

class OBChallengesListFragment : OBListSelectionBaseFragment(){
    override val hasNext: Boolean = false
    override fun getScreenName(): String = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bottom-sheet parameters and the analytics screen name are set before the base
        // onViewCreated runs.
        if(arguments?.getBoolean("fromGoalSuggestion", false) == true){
            setParamsForBottomSheet()
            Segment.reportScreen("Meals Select Challenge")
        }
        else {
            Segment.reportScreen("Eating Challenges")
        }
        super.onViewCreated(view, savedInstanceState)

        // The headline is hidden only in bottom-sheet mode, after the base view setup has run.
        if(arguments?.getBoolean("fromGoalSuggestion", false) == true){
            AppUtils.hide(requireView().findViewById(R.id.txtHeadline))
        }

        // Display order and stored value differ: the fourth item, "other", shown last, carries
        // value 1, and the others carry 2 to 4. The value, not the position, identifies the
        // choice. The empty string is passed in the subtitle position.
        setUiComponents(listOf(
            SimpleChoicesAdapter.SimpleChoiceItem(
                text = Dictionary.get("OB_meals_challenge_title_1"),
                icon = R.drawable.ic_ob_list_snacking,
                value = 2
            ),
            SimpleChoicesAdapter.SimpleChoiceItem(
                text = Dictionary.get("OB_meals_challenge_title_2"),
                icon = R.drawable.ic_ob_list_eating_outside,
                value = 3
            ),
            SimpleChoicesAdapter.SimpleChoiceItem(
                text = Dictionary.get("OB_meals_challenge_title_3"),
                icon = R.drawable.ic_ob_list_eating_healthy,
                value = 4
            ),
            SimpleChoicesAdapter.SimpleChoiceItem(
                text = Dictionary.get("OB_meals_challenge_title_4"),
                icon = R.drawable.ic_ob_list_other,
                value = 1
            )
        ), "", "OB_meals_question3_title", "OB_meals_question3_error", confirmBtnText = "OB_meals_question3_next_button")
    }
}
