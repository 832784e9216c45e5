/*
 * Shows the fourth onboarding transition screen on top of the third. It runs
 * OBBaseTransition3Fragment's whole view setup first and then calls setUiComponents again, so the
 * content chosen here replaces what the parent set. Weight screens are further split by subdomain
 * (Meals, Medications or anything else), and Medications also by screenVariation. Three helpers
 * pick the title, subtitle and bold subtitle keys by that same rule. Analytics report the
 * subdomain, and nextSelected forwards a fixed option derived from domain and subdomain.
 */
package com.evvolor.app.onboarding.fragments.base

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.segment.analytics.Properties
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.model.DomainOptions.Meals
import com.evvolor.app.onboarding.model.DomainOptions.Medications
import com.evvolor.app.onboarding.model.DomainOptions.Unsure
import com.evvolor.app.onboarding.model.DomainOptions.Weight
import com.evvolor.core.dictionary.Dictionary
import kotlinx.android.synthetic.main.ob_transition_3_base_layout.*

class OBBaseTransition4Fragment : OBBaseTransition3Fragment() {

    // Both flags are read once, when the fragment object is constructed, so a later change to
    // selectedSubdomain is not seen by this instance.
    private val isMeals = DomainOptions.selectedSubdomain == Meals
    private val isMedications = DomainOptions.selectedSubdomain == Medications

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super has labelled the button with the T3 key and overwrites that label
        // with the T4 text taken directly from Dictionary.
        confirmBtn.text = Dictionary.get("OB_T4_next_button")

        when (DomainOptions.selectedDomain) {
            // Only Weight passes a bold subtitle. For example, subdomain Medications with
            // screenVariation 2 gets the physical image plus the three V2 weightMed keys.
            // Subdomain Meals gets the weight loss image and the weightMeals keys.
            Weight -> setUiComponents(
                when {
                    isMeals -> R.drawable.ic_ob_tran_3_weight_loss_xml
                    else -> R.drawable.ic_ob_tran_3_physical_xml
                },
                getWeightTitle(), getWeightSubtitle(), getWeightBoldSubtitle()
            )
            Meals -> setUiComponents(
                R.drawable.ic_ob_tran_3_weight_loss_xml,
                "OB_T4_title_meals",
                "OB_T4_text_meals"
            )
            // Unsure gets its own keys here, whereas the parent shares Activity's. Activity and
            // every other domain fall to the else branch with the pa keys.
            Unsure -> setUiComponents(
                R.drawable.ic_ob_tran_3_activity_goal_xml,
                "OB_T4_title_unsure",
                "OB_T4_text_unsure"
            )
            else -> setUiComponents(
                R.drawable.ic_ob_tran_3_activity_goal_xml,
                "OB_T4_title_pa",
                "OB_T4_text_pa"
            )
        }
    }

    // Meals is checked before Medications, and any other subdomain gets the PA key. The two
    // helpers below follow the same order, so all three keys always come from one group.
    private fun getWeightTitle(): String = when {
        isMeals -> "OB_T4_title_weightMeals"
        isMedications -> if (screenVariation == 2) {
            "OB_T4_V2_title_weightMed"
        } else {
            "OB_T4_title_weightMed"
        }
        else -> "OB_T4_title_weightPA"
    }

    private fun getWeightSubtitle(): String = when {
        isMeals -> "OB_T4_text_weightMeals"
        isMedications -> if (screenVariation == 2) {
            "OB_T4_V2_text_weightMed"
        } else {
            "OB_T4_text_weightMed"
        }
        else -> "OB_T4_text_weightPA"
    }

    private fun getWeightBoldSubtitle(): String = when {
        isMeals -> "OB_T4_subtitle_weightMeals"
        isMedications -> if (screenVariation == 2) {
            "OB_T4_V2_subtitle_weightMed"
        } else {
            "OB_T4_subtitle_weightMed"
        }
        else -> "OB_T4_subtitle_weightPA"
    }

    override fun getAppScreenName(): String = "Transition Subdomain"

    // Unlike the parent, domain_id here is the serverId of the selected subdomain.
    override fun getExtraMetadataProperties(): Properties = Properties().apply {
            putValue("domain_id", DomainOptions.selectedSubdomain.serverId)
        }

    // The selectedId argument is ignored. For example, domain Weight with subdomain Meals forwards
    // 1, while domain Weight with subdomain Medications forwards 0.
    override fun nextSelected(selectedId: Int) {
        // Meals, as subdomain or as domain, continues with option 1; everything else with 0
        super.nextSelected(if (DomainOptions.selectedSubdomain == Meals || DomainOptions.selectedDomain == Meals) 1 else 0)
    }
}
