/*
 * Shows the second onboarding transition screen, filling two images and three text keys in one
 * layout according to the domain held in DomainOptions. onViewCreated runs the base setup first,
 * relabels the confirm button and may hide the back button. It then picks one resource set per
 * domain and hands it to setUiComponents. The analytics override reads the same shared
 * DomainOptions.selectedDomain, so the reported domain_id comes from the same value that chose the
 * screen content.
 */
package com.evvolor.app.onboarding.fragments.base

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.segment.analytics.Properties
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.model.DomainOptions.Activity
import com.evvolor.app.onboarding.model.DomainOptions.Meals
import com.evvolor.app.onboarding.model.DomainOptions.Unsure
import com.evvolor.app.onboarding.model.DomainOptions.Weight
import com.evvolor.app.util.AppUtils.hide
import kotlinx.android.synthetic.main.ob_transition_2_base_layout.*

open class OBBaseTransition2Fragment : OBBaseFragment(R.layout.ob_transition_2_base_layout) {

    override val hasOption = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        confirmBtn.setTextKey("OB_T2_next_button")

        // backBtn is reached through a safe call, so nothing is hidden when it is null.
        if (!allowBackPress) {
            backBtn?.hide()
        }

        // A domain without a branch here falls to the empty else, and the layout keeps its default
        // images and text.
        when (DomainOptions.selectedDomain) {
            Weight -> setUiComponents(
                R.drawable.ic_tran_weight_lose,
                R.drawable.ic_tran_weight_lose_small,
                "OB_weight_T2_title",
                "OB_weight_T2_subtitle",
                "OB_weight_T2_question"
            )
            Meals -> setUiComponents(
                R.drawable.ic_tran_eating,
                R.drawable.ic_tran_eating_small,
                "OB_meals_T2_title",
                "OB_meals_T2_subtitle",
                "OB_meals_T2_question"
            )
            Activity -> setUiComponents(
                R.drawable.ic_tran_plan,
                R.drawable.ic_tran_plan_small,
                "OB_pa_T2_title",
                "OB_pa_T2_subtitle",
                "OB_pa_T2_question"
            )
            // Unsure has its own large image and text keys but reuses the small plan image from
            // the Activity branch.
            Unsure -> setUiComponents(
                R.drawable.ic_tran_unsure,
                R.drawable.ic_tran_plan_small,
                "OB_unsure_T2_title",
                "OB_unsure_T2_subtitle",
                "OB_unsure_T2_question"
            )
            else -> {
            }
        }
    }

    // The strings are text keys handed to setTextKey, not literal text. The order is large image,
    // small image, title, subtitle, then the question line shown in transitionReadyLbl.
    fun setUiComponents(
        imageRes: Int,
        lowerImageRes: Int,
        title: String,
        subTitle: String,
        readyText: String
    ) {
        transitionImage.setImageResource(imageRes)
        transitionLowerImage.setImageResource(lowerImageRes)
        transitionTitle.setTextKey(title)
        transitionSubTitle.setTextKey(subTitle)
        transitionReadyLbl.setTextKey(readyText)
    }

    // The domain is read each time the properties are built, so it reports whatever domain is
    // selected at that moment.
    override fun getExtraMetadataProperties(): Properties = Properties().apply {
            putValue("domain_id", DomainOptions.selectedDomain.serverId)
        }

    override fun getAppScreenName(): String = "Transition domain"
}
