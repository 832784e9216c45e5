/*
 * Onboarding list step asking where the user is active, with home, gym and outdoors options,
 * several of which can be chosen. When opened from a goal suggestion, it is set up as a bottom
 * sheet and reports a different screen name.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.core.dictionary.Dictionary

class OBWhereActivityListFragment : OBListSelectionBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument bundle or missing flag counts as false. The bottom sheet setup and
        // the screen report both run before super.onViewCreated.
        if (arguments?.getBoolean("fromGoalSuggestion", false) == true) {
            setParamsForBottomSheet()
            Segment.reportScreen("Activity Select Places")
        } else {
            Segment.reportScreen("Activity Location")
        }
        super.onViewCreated(view, savedInstanceState)

        val first = SimpleChoicesAdapter.SimpleChoiceItem(Dictionary.get("OB_pa_where_title_1"), R.drawable.ic_ob_list_home)
        val second = SimpleChoicesAdapter.SimpleChoiceItem(Dictionary.get("OB_pa_where_title_2"), R.drawable.ic_ob_list_gym)
        val third = SimpleChoicesAdapter.SimpleChoiceItem(Dictionary.get("OB_pa_where_title_3"), R.drawable.ic_ob_list_outdoors)

        val list = listOf(first, second, third)

        setUiComponents(
            list,
            title = "OB_pa_where1_title",
            errorText = "OB_pa_where1_error",
            subtitle = if (!ActivityFeatures.getSubFeature("HIDE_WHERE_ACTIVITY_LIST_SUBTITLE"))
                "OB_pa_where1_subtitle"
            else null,
            confirmBtnText = "OB_pa_where1_button",
            multiSelectable = true
        )
    }

    /**
     * Screen names for this fragment are sent directly through Segment.reportScreen in
     * onViewCreated.
     */
    override fun getScreenName() = ""

}
