/*
 * Shows a single-choice list of four activity levels, each with a title, icon and subtitle looked
 * up through Dictionary keys, on top of the shared list-selection base fragment. When the
 * arguments carry fromGoalSuggestion = true, the fragment sets bottom-sheet parameters and reports
 * "Activity Select Level" to Segment; otherwise it reports "Activity Level". Both of these happen
 * before super.onViewCreated, and the choices are passed to setUiComponents after it.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter.SimpleChoiceItem
import com.evvolor.core.dictionary.Dictionary

@StabilityInferred(parameters = 0)
class OBActivityLevelListFragment: OBListSelectionBaseFragment() {
    override val hasNext: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing arguments bundle or a missing key both count as false, so the plain "Activity
        // Level" screen is reported.
        if(arguments?.getBoolean("fromGoalSuggestion", false) == true){
            setParamsForBottomSheet()
            Segment.reportScreen("Activity Select Level")
        } else
            Segment.reportScreen("Activity Level")
        super.onViewCreated(view, savedInstanceState)

        // Items run from the highest-level icon to the lowest. Their strings are resolved here
        // with Dictionary.get, while title and errorText are passed as keys.
        setUiComponents(

            listOf(
                SimpleChoiceItem(
                    Dictionary.get("OB_pa_level_title_1"),
                    R.drawable.ic_al_highest_icon,
                    extraTextBottom = Dictionary.get("OB_pa_level_subtitle_1")
                ),
                SimpleChoiceItem(
                    Dictionary.get("OB_pa_level_title_2"),
                    R.drawable.ic_al_high_icon,
                    extraTextBottom = Dictionary.get("OB_pa_level_subtitle_2")
                ),
                SimpleChoiceItem(
                    Dictionary.get("OB_pa_level_title_3"),
                    R.drawable.ic_al_low_icon,
                    extraTextBottom = Dictionary.get("OB_pa_level_subtitle_3")
                ),
                SimpleChoiceItem(
                    Dictionary.get("OB_pa_level_title_4"),
                    R.drawable.ic_al_lowest_icon,
                    extraTextBottom = Dictionary.get("OB_pa_level_subtitle_4")
                ),
            ),
            title = "OB_pa_question1_title",

            errorText = "OB_pa_question1_error"
        )
    }

    /**
     * Returns an empty name, since this fragment reports its screen to Segment directly in
     * onViewCreated.
     */
    override fun getScreenName(): String = ""
}
