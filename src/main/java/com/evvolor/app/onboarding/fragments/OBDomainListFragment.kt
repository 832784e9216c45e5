/*
 * Builds the onboarding screen where the user picks a goal domain, and turns the picked row into a
 * DomainOptions value. When the user already has a healthy BMI, the weight row is left out of both
 * the displayed list and domainChoices. The two lists are built in the same order, so a row's
 * position in the adapter is also its index in domainChoices. save() depends on this match.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.weightlib.WeightHelper

class OBDomainListFragment : OBListSelectionBaseFragment() {

    // Users who already reached a healthy BMI are not offered the weight domain
    private val healthyBmi =
        UserEvvolor.getInstance().bmi > 0 && WeightHelper.reachedHealthyBMI()
    /**
     * Index-aligned with the list built in onViewCreated: with a healthy BMI it holds Activity,
     * Meals, Unsure, so row 1 maps to Meals rather than Weight.
     */
    private val domainChoices = listOfNotNull(
        DomainOptions.Activity,
        if (healthyBmi) null else DomainOptions.Weight,
        DomainOptions.Meals,
        DomainOptions.Unsure
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // String arguments are dictionary keys that the base class resolves; only the choice
        // titles are looked up here.
        setUiComponents(
            listOfNotNull(
                SimpleChoicesAdapter.SimpleChoiceItem(
                    Dictionary.get("OB_activity_goal_choice"),
                    R.drawable.ic_ob_choose_domain_activity
                ),
                if (healthyBmi) null
                else SimpleChoicesAdapter.SimpleChoiceItem(
                    Dictionary.get("OB_weight_goal_choice"),
                    R.drawable.ic_ob_choose_domain_weight
                ),
                SimpleChoicesAdapter.SimpleChoiceItem(
                    Dictionary.get("OB_meals_goal_choice"),
                    R.drawable.ic_ob_choose_domain_meal
                ),
                SimpleChoicesAdapter.SimpleChoiceItem(
                    Dictionary.get("OB_unsure_goal_choice"),
                    R.drawable.ic_ob_choose_domain_not_sure
                )
            ),
            subtitle = "OB_goals_domain_subtitle",
            errorText = "OB_goals_domain_error",
            confirmBtnText = "OB_goals_domain_next_button",
            iconRes = R.drawable.ic_ob_choose_domain
        )
    }

    override fun nextSelected(position: Int) {
        // When the weight row is hidden, the base class always receives position 0, whichever row
        // was tapped.
        super.nextSelected(if (healthyBmi) 0 else position)
    }

    override fun save() {
        super.save()
        // Takes the first selected row and maps its position into domainChoices, so this relies on
        // both lists having the same order and length.
        items.indexOfFirst { it.isSelected == true }.also {
            DomainOptions.selectedDomain = domainChoices[it]
        }
    }

    override val hasNext = false
    override fun getScreenName() = "Choose Domain"

}
