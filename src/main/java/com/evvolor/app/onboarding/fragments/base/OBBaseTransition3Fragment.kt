/*
 * Shows the third onboarding transition screen, choosing an image and up to three text keys by the
 * selected domain and by screenVariation. onViewCreated does the base setup, relabels the confirm
 * button and may hide the back button. It then calls setUiComponents, which places the image at
 * the top or bottom and shows or hides each subtitle view depending on which keys it receives. The
 * class is open and setUiComponents is public, so a subclass can run this setup through super and
 * then call setUiComponents again to replace the content. Each call sets the visibility of both
 * subtitle views anew.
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
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.Dictionary
import kotlinx.android.synthetic.main.ob_transition_3_base_layout.*

open class OBBaseTransition3Fragment : OBBaseFragment(R.layout.ob_transition_3_base_layout) {

    override val hasOption = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        confirmBtn.setTextKey("OB_T3_next_button")

        if (!allowBackPress) {
            backBtn?.hide()
        }

        when (DomainOptions.selectedDomain) {
            // For Weight with variation 2 only a title is passed, so both subtitle views end up
            // hidden.
            Weight -> if (screenVariation == 2) {
                setUiComponents(R.drawable.ic_ob_tran_3_weight, "OB_T3_V2_title_weight")
            } else {
                setUiComponents(
                    R.drawable.ic_ob_tran_3_weight, "OB_T3_title_weight",
                    "OB_T3_text_weight"
                )
            }
            Meals -> setUiComponents(
                R.drawable.ic_ob_tran_3_meal, "OB_T3_title_meals",
                "OB_T3_text_meals"
            )
            // Activity and Unsure share one image and one set of text keys here; other domains
            // change nothing.
            Activity, Unsure -> setUiComponents(
                R.drawable.ic_ob_tran_3_activity, "OB_T3_title_pa",
                "OB_T3_text_pa"
            )
            else -> {
            }
        }
    }

    fun setUiComponents(
        image: Int,
        title: String,
        subTitle: String? = null,
        boldSubTitle: String? = null
    ) {
        // Variation 3 shows the image at the bottom instead of the top
        if (screenVariation == 3) {
            transitionImage.hide()
            underImageSpace.hide()
            bottomTransitionImage.show()
            bottomImageSpaceUnder.show()
            bottomTransitionImage.setImageResource(image)
        } else {
            transitionImage.setImageResource(image)
        }

        transitionTitle.setTextKey(title)

        // The bold line appears only when a key is given and Dictionary has an entry for it, so a
        // key with no entry hides the view.
        if (boldSubTitle != null && Dictionary.getOrNull(boldSubTitle) != null) {
            transitionSubTitleBold.show()
            subtitlePadding.show()
            transitionSubTitleBold.setTextKey(boldSubTitle)
        } else {
            transitionSubTitleBold.hide()
        }

        // Unlike the bold line, this key is not checked against Dictionary, and any non-null key
        // makes the view visible.
        if (subTitle != null) {
            transitionSubTitle.setTextKey(subTitle)
            transitionSubTitle.show()
        } else {
            transitionSubTitle.hide()
        }
    }

    // Reports the domain, while the subclass for the fourth screen reports the subdomain instead.
    override fun getExtraMetadataProperties(): Properties = Properties().apply {
            putValue("domain_id", DomainOptions.selectedDomain.serverId)
        }

    override fun getAppScreenName(): String = "Transition Domain First Step"
}
