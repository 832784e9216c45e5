/*
 * Onboarding list step that offers two ways to lose weight, each with a dictionary label and an
 * icon. It records the chosen subdomain in DomainOptions before handing the selection to the base
 * list fragment.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.dictionary.Dictionary

class OBWaysToLoseWeightListFragment : OBListSelectionBaseFragment(){

    override val hasNext: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val first = SimpleChoicesAdapter.SimpleChoiceItem(Dictionary.get("OB_weight_option1"), R.drawable.ic_ob_choose_domain_activity)

        val second = SimpleChoicesAdapter.SimpleChoiceItem(Dictionary.get("OB_weight_option2"), R.drawable.ic_ob_choose_domain_meal)

        // List order fixes the positions: index 0 is the activity option and index 1 the meals
        // option, which nextSelected relies on.
        val list = listOf(first, second)

        setUiComponents(
            list,
            title = "OB_weight_options_title",
            errorText = "OB_weight_options_error",
            subtitle = "OB_weight_options_subtitle",
            confirmBtnText = "OB_weight_options_button",
            iconRes = R.drawable.ic_rocketship
        )
    }

    override fun nextSelected(selectedPosition: Int) {
        // Only position 0 maps to Activity; any other position falls through to Meals.
        DomainOptions.selectedSubdomain = if (selectedPosition == 0) DomainOptions.Activity else DomainOptions.Meals
        super.nextSelected(selectedPosition)
    }

    override fun getScreenName(): String = "Choose Subdomain"

}
