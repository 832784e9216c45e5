/*
 * Shows a list of motivation choices during onboarding, using the flow's list data or a fixed set
 * of five defaults. Each item becomes a SimpleChoiceItem with dictionary text, an icon and its id.
 * The header is dropped on short screens. On Next, the selected id is ignored: the index passed to
 * the base class is chosen from the selected domain, the user's stored initial weight and the
 * healthy-BMI check, so weight users can skip the weight screens.
 */
package com.evvolor.app.onboarding.fragments

import android.view.View
import android.os.Bundle
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.model.FlowModel
import com.evvolor.app.util.notNullOrEmpty
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.weightlib.WeightHelper

class OBMotivationsListFragment : OBListSelectionBaseFragment() {
    override val hasNext = false
    /**
     * Used when the flow gives no list. The ids 2–6 become the choice values.
     */
    private val defaultList = listOf(
        FlowModel.Screen.ListData(2, "OB_motivation_1_title", "ic_motivation_long_life"),
        FlowModel.Screen.ListData(3, "OB_motivation_2_title", "ic_motivation_feel_good"),
        FlowModel.Screen.ListData(4, "OB_motivation_3_title", "ic_motivation_family"),
        FlowModel.Screen.ListData(5, "OB_motivation_4_title", "ic_motivation_look_good"),
        FlowModel.Screen.ListData(6, "OB_motivation_5_title", "ic_motivation_doctor_told_me")
    )
    /**
     * 0 and 1 are the indices handed to super.nextSelected. SCREEN_SIZE is a pixel-height
     * threshold, and it is also the fallback height when there is no context.
     */
    private var TRANSITION_SCREEN = 0
    private val SKIP_WEIGHT = 1
    private val SCREEN_SIZE = 2200

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null listData, or a null result from notNullOrEmpty, falls back to defaultList.
        val listData = this.listData.let {
            (it?.notNullOrEmpty() ?: defaultList)
        }

        val weightLossChoices = listData.map { item ->
            SimpleChoicesAdapter.SimpleChoiceItem(
                text = Dictionary.get(item.key),
                icon = item.getIcon(context, R.drawable.ic_motivation_feel_good),
                value = item.id
            )
        }

        // Smaller screens get no header
        val headerText = if ((context?.resources?.displayMetrics?.heightPixels
                ?: SCREEN_SIZE) < SCREEN_SIZE
        ) {
            // For example, a height of 1920 px is below 2200, so the header is null. A height of
            // 2400 px, or no context (which counts as 2200), gives an empty-string header.
            null
        } else {
            ""
        }

        setUiComponents(
            weightLossChoices,
            headerText,
            "OB_goals_motivation_title",
            "OB_goals_motivation_error",
            confirmBtnText = "OB_goals_motiviation_next_buttons",
        )
    }

    override fun nextSelected(selectedId: Int) {
        // An initial weight of 0F is taken to mean no weight has been entered.
        val isWeightSet = UserEvvolor.getInstance().initialWeight != 0F

        // Weight users already at a healthy BMI skip the weight screens
        val nextScreen = when (DomainOptions.selectedDomain) {
            DomainOptions.Weight -> {
                // A weight user with a healthy BMI but weight 0F still gets TRANSITION_SCREEN,
                // because both conditions must hold to skip.
                if (WeightHelper.reachedHealthyBMI() && isWeightSet) SKIP_WEIGHT else TRANSITION_SCREEN
            }

            else -> TRANSITION_SCREEN
        }

        super.nextSelected(nextScreen)
    }

    override fun getAppScreenName() = "Choose Motivation"
}
