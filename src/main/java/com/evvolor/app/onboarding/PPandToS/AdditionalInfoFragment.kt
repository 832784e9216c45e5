package com.evvolor.app.onboarding.PPandToS

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.evvolor.app.R
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.setSimpleLinkText
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

/**
 * This shares its layout with LegaleseConsentFragment but has no checkbox, so confirm stays
 * enabled.
 */
class AdditionalInfoFragment : OBBaseFragment(R.layout.scrolling_consent_fragment) {
    override val hasOption: Boolean = false
    override fun getScreenName(): String = "Important_safety_information_header"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    private fun initViews() {
        // The shared layout contains a checkbox, so it is hidden here.
        AppUtils.hide(requireView().findViewById<CheckBox>(R.id.checkbox))
        requireView().findViewById<DictionaryTextView>(R.id.title).apply {
            setTextKey("Important_safety_information_header")
        }
        requireView().findViewById<DictionaryTextView>(R.id.body).apply {
            // The link target comes from a string resource, not from the dictionary text.
            setSimpleLinkText(
                Dictionary.get("Important_safety_information_description_new"),
                getString(R.string.additional_info_url)
            )
        }
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            setTextKey("Important_safety_information_button")
        }
    }
}
