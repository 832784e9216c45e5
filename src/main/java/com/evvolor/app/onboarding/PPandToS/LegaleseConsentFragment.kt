package com.evvolor.app.onboarding.PPandToS

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.evvolor.app.R
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

/**
 * Confirm can only be pressed while the checkbox is checked.
 */
class LegaleseConsentFragment : OBBaseFragment(R.layout.scrolling_consent_fragment) {
    override val hasOption: Boolean = false
    override fun getScreenName(): String = "Before_we_get_started_header"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    private fun initViews() {
        configureCheckBox()
        requireView().findViewById<DictionaryTextView>(R.id.title).apply {
            setTextKey("Before_we_get_started_header")
        }
        requireView().findViewById<DictionaryTextView>(R.id.body).apply {
            setTextKey("Before_we_get_started_description_new")
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            setTextKey("Before_we_get_started_button")
        }
    }

    private fun configureCheckBox() {
        // The shared layout may be hidden by AdditionalInfoFragment, so the checkbox is shown
        // explicitly.
        AppUtils.show(requireView().findViewById<CheckBox>(R.id.checkbox))
        // Confirm starts disabled, because the listener fires only on later changes.
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).isEnabled = false
        requireView().findViewById<CheckBox>(R.id.checkbox).apply {
            text = Dictionary.get("Before_we_get_started_checkbox")
            // Unchecking disables confirm again, so the state always follows the checkbox.
            setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<DictionaryButton>(R.id.confirmBtn).isEnabled = isChecked
            }
        }
    }
}
