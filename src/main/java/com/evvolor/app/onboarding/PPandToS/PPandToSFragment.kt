/*
 * Shows the onboarding consent screen for the terms of use and the privacy policy, in one of three
 * layouts that onViewCreated picks from a feature flag and screenVariation. initViews fills in the
 * linked description, the title and the confirm button. In the checkbox layouts it also wires the
 * checkboxes so that updateButton enables confirm only while every shown checkbox is ticked. On
 * moving forward, nextSelected records the consent version and a timestamp locally, then enqueues
 * a consent approval request. screenType must be set before initViews runs, because the checkbox
 * listeners and updateButton read it.
 */
package com.evvolor.app.onboarding.PPandToS

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.legacy.widget.Space
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initCheckboxPressed
import com.evvolor.app.R
import com.evvolor.app.api.Api
import com.evvolor.app.api.request.ConsentApproveRequest
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.onboarding.onboardingTag
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.setLinkText
import com.evvolor.core.Core
import com.evvolor.core.SegmentItem
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import java.util.Date

class PPandToSFragment : OBBaseFragment(R.layout.fragment_pp_tos) {

    /**
     * Read from the "is_update" argument in onViewCreated and false when there are no arguments.
     * It switches the description, button and title keys between the update texts and the
     * first-time acceptance texts.
     */
    private var isUpdate: Boolean = false

    /**
     * Uses requireView(), so each access must come after the view exists; before that it
     * throws. Each access looks the spacers up again in the current view.
     */
    private val spaces: List<Space> get() = run {
        // Only the multi-checkbox layout uses these four spacers, and it hides all of them.
        listOf(
            requireView().findViewById(R.id.space1),
            requireView().findViewById(R.id.space2),
            requireView().findViewById(R.id.space3),
            requireView().findViewById(R.id.space4),
        )
    }

    override val hasOption: Boolean = false

    /**
     * Evaluated once, when the fragment is constructed. When false, the screen shows no checkbox
     * whatever screenVariation is.
     */
    private val showCheckBox = DigitalConsentFeatureInstance.isSubFeatureAvailable(DigitalConsentFeatureInstance.DigitalConsentCheckbox)

    // Screen variation that shows both the terms and the analytics checkbox
    private val MultiCheckBoxVariation = 3

    /**
     * Stays None until onViewCreated sets it. updateButton treats None as always enabled.
     */
    private var screenType: ScreenType = ScreenType.None

    private enum class ScreenType {
        None, SingleCheckBox, MultiCheckBox
    }

    override fun getAppScreenName(): String = "Terms Of Service"

    private val privacyUrl: String by lazy {
        // Lazy, so the URL is read on the first link build and kept for the fragment's life. Later
        // preference changes are not picked up.
        evvolorPreferences.getString("privacy_policy", Api.privacyUrl)!!
    }

    private val termsUrl: String by lazy {
        evvolorPreferences.getString("term_of_use", Api.termsUrl)!!
    }

    private val healthPP: String by lazy {
        // Has no fallback URL, so a missing preference gives an empty string for the [link_hdpp]
        // placeholder.
        evvolorPreferences.getString("health_data_privacy_policy", null) ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isUpdate = arguments?.getBoolean("is_update", false) ?: false
        // Worked example: flag on with screenVariation 3 gives MultiCheckBox, flag on with 2 gives
        // SingleCheckBox, and flag off gives None for any variation.
        screenType = if (showCheckBox) {
            // Any variation other than MultiCheckBoxVariation falls back to a single checkbox.
            if (screenVariation == MultiCheckBoxVariation) {
                ScreenType.MultiCheckBox
            } else {
                ScreenType.SingleCheckBox
            }
        } else {
            ScreenType.None
        }

        initViews()
    }

    override fun nextSelected(next: Int) {
        super.nextSelected(next)
        // Copies latest_consent_version (0 if absent) into user_digital_consent_version and stamps
        // the current time in the server date format. apply writes asynchronously, and this
        // happens whether or not the request below succeeds.
        Core.instance.getSharedPreferences().edit()
            .putInt(
                "user_digital_consent_version",
                Core.instance.getSharedPreferences().getInt(
                    "latest_consent_version",
                    0
                )
            )
            .putString(
                "user_digital_consent_timestamp",
                Utils.longDateFormatterServer.format(Date())
            )
            .apply()

        val consentApproveRequest = ConsentApproveRequest()
        // The same request object is handed to both wrapping callbacks as well as supplying its
        // own default callback.
        consentApproveRequest.enqueue(
            SaveCallback(
                RenewTokenCallback(consentApproveRequest.defaultCallback, consentApproveRequest),
                consentApproveRequest
            )
        )
    }

    private fun initViews() {
        val descriptionText = if (isUpdate) {
            "Popup_body_privacy_policy_update"
        } else {
            "Acceptance_terms_description_new"
        }

        // None writes into the full description view. Both checkbox layouts write into
        // descriptionShort, and configureCheckBox hides the full description for them.
        when (screenType) {
            ScreenType.None -> {
                requireView().findViewById<DictionaryTextView>(R.id.description).let {
                    setLinkableText(it, descriptionText)
                }
            }

            ScreenType.SingleCheckBox -> {
                configureCheckBox("Terms Of Service")
                requireView().findViewById<DictionaryTextView>(R.id.descriptionShort).let {
                    setLinkableText(it, descriptionText)
                }
            }
            ScreenType.MultiCheckBox -> {
                configureMultiCheckBox()
                requireView().findViewById<DictionaryTextView>(R.id.descriptionShort).let {
                    setLinkableText(it, descriptionText)
                }
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            setTextKey(if (isUpdate) "Popup_button_privacy_policy_update" else "Accept_button")
            segmentName = "accept"
        }

        requireView().findViewById<DictionaryTextView>(R.id.ppTitle).apply {
            setTextKey(if (isUpdate) "Popup_header_privacy_policy_update" else "Tos_and_pp_header")
        }
    }

    private fun setLinkableText(textView: TextView, descriptionText: String) {
        // Literal backslash-n pairs in the dictionary text become the system line separator. The
        // three bracketed placeholders map to the terms, privacy and health-data URLs. The
        // dictionary key also serves as the analytics segment name.
        textView.setLinkText(
            text = Dictionary.get(descriptionText).replace(
                "\\n",
                System.getProperty("line.separator") ?: ""
            ),
            map = mapOf(
                "[link_tou]" to termsUrl,
                "[link_pp]" to privacyUrl,
                "[link_hdpp]" to healthPP
            ),
            segmentItem = SegmentItem(descriptionText, null, onboardingTag)
        )
    }

    private fun configureCheckBox(key: String) {
        // Shows the checkbox container and hides the long description, so exactly one description
        // view is visible.
        AppUtils.show(requireView().findViewById<ScrollView>(R.id.checkboxView))
        AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.description))
        // Runs before the listener is attached, so the button starts out matching the checkboxes'
        // current state.
        updateButton()
        requireView().findViewById<CheckBox>(R.id.tosCheckbox).let {
            setLinkableText(it, "Acceptance_terms_checkbox_new")
            // Each toggle reports the key passed in, with the new state, and then recomputes
            // whether confirm is enabled.
            it.setOnCheckedChangeListener { _, isChecked ->
                UiComponentsBuilder()
                    .initCheckboxPressed(segmentItem = key, checkboxState = isChecked)
                    .sendReport(tag = onboardingTag)
                updateButton()
            }
        }
    }

    private fun configureMultiCheckBox() {
        // Reuses the single-checkbox setup for the terms box, then adds the second, analytics
        // checkbox on top of it.
        configureCheckBox("Terms Of Service Analytics")
        spaces.forEach { AppUtils.hide(it) }
        requireView().findViewById<CheckBox>(R.id.analyticsCheckbox).let {
            AppUtils.show(it)
            setLinkableText(it, "Acceptance_terms_initial_checkbox")
            // Toggling this box reports under "Terms Of Service", while the terms box reports
            // under the key passed to configureCheckBox above.
            it.setOnCheckedChangeListener { _, isChecked ->
                UiComponentsBuilder()
                    .initCheckboxPressed(
                        segmentItem = "Terms Of Service",
                        checkboxState = isChecked
                    )
                    .sendReport(tag = onboardingTag)
                updateButton()
                updateButton()
            }
        }
    }

    private fun updateButton() {
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            // Worked example: in MultiCheckBox with terms ticked and analytics unticked, the
            // result is false and confirm stays disabled until both boxes are ticked.
            isEnabled = when (screenType) {
                ScreenType.None -> true
                ScreenType.SingleCheckBox -> requireView().findViewById<CheckBox>(R.id.tosCheckbox).isChecked
                ScreenType.MultiCheckBox -> requireView().findViewById<CheckBox>(R.id.tosCheckbox).isChecked &&
                        requireView().findViewById<CheckBox>(R.id.analyticsCheckbox).isChecked
            }
        }
    }

    companion object
}
