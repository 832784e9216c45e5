/*
 * Shows the consent step of the medication-switch flow as a bottom sheet. The sheet explains the
 * consent, links to the consent form, and lets the user either approve or go to account deletion.
 * It shares SwitchMedicationViewModel with its parent fragment and moves the flow only by setting
 * a Stage on it. Approving stores a local timestamp, enqueues a ConsentApproveRequest and advances
 * to MedConfiguration right after enqueueing, not from a callback.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.api.Api
import com.evvolor.app.api.request.ConsentApproveRequest
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.domains.medication.ui.switchmed.SwitchMedicationBottomSheet.Stage
import com.evvolor.app.legal.delete.DeleteAccountBottomSheet
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.Helpers
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.textParsing.TextParser
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import kotlinx.android.synthetic.main.bottom_sheet_switch_med_consent.*
import java.util.Date

class SwitchMedicationConsentFragment :
    BaseBottomSheetFragment(R.layout.bottom_sheet_switch_med_consent) {

    private lateinit var viewModel: SwitchMedicationViewModel

    override fun getAppScreenName(): String = "Switch Medication Consent"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent fragment must exist, or the cast throws. Its ViewModelStore gives this step
        // the same view model instance as the other steps hosted by that parent. This must run
        // before setButtons, because the click handlers use viewModel.
        viewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(SwitchMedicationViewModel::class.java)

        setUI()
        setButtons()
    }

    private fun setLinkableDescription() {
        // The stored "digital_consent" URL wins; Api.consentUrl is used only when that key is
        // absent, and the whole description setup is skipped if the result is null.
        evvolorPreferences.getString("digital_consent", Api.consentUrl)?.let { consentUrl ->
            // Each non-empty sentence is parsed separately and rejoined with its trailing period
            description.text = TextUtils.concat(
                *Dictionary.get("Switch_medication_sign_subtitle")
                    .replace("\\n", System.getProperty("line.separator"))
                    .split(".").map {
                        // The placeholder is replaced after the text is split on periods, so dots
                        // inside the URL do not break sentences.
                        val sentence = it.replacePlaceHolder(
                            consentUrl,
                            "\\[link_tou\\]".toRegex()
                        )
                        // For "Read [link_tou]. Thanks." the split gives "Read …", " Thanks" and
                        // "". The empty last piece is passed through unchanged, so no stray period
                        // is added at the end.
                        if (sentence.isNotEmpty()) {
                            // The period removed by split is restored before parsing, and the bold
                            // typeface span is handed to TextParser.parse.
                            TextParser.parse(
                                "$sentence.",
                                CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.sfprodisplay_bold))
                            )
                        } else {
                            sentence
                        }
                    }.toTypedArray()
            )
            // A tap on a link first reports analytics, then opens consentUrl in WebActivity,
            // regardless of which link in the text was tapped.
            description.movementMethod =
                Helpers.getCustomLinkMovementMethod {
                    reportLinkPressed()
                    WebActivity.openWebPage(
                        requireActivity(),
                        Dictionary.get("Legal_agreement_button"),
                        consentUrl,
                        "Consent form"
                    )
                }

            description.setLinkTextColor(ContextCompat.getColor(requireContext(), R.color.grey_5))
        }
    }

    private fun setButtons() {
        confirmBtn.setOnClickListener { handleApproveConsent() }
        deleteAccountBtn.setOnClickListener { handleDeleteAccount() }
    }

    private fun handleDeleteAccount() {
        // The flow is marked as cancelled before the delete-account sheet is shown on the
        // activity's fragment manager.
        viewModel.setStage(Stage.Cancel)
        DeleteAccountBottomSheet().show(
            requireActivity().supportFragmentManager,
            "DeleteAccountBottomSheet"
        )
    }

    private fun handleApproveConsent() {
        // apply() writes asynchronously, and the timestamp is saved even if the request below
        // later fails.
        evvolorPreferences.edit()
            .putString(
                "user_digital_consent_timestamp",
                Utils.longDateFormatterServer.format(Date())
            )
            .apply()

        val request = ConsentApproveRequest()
        // The request's default callback is wrapped first in RenewTokenCallback and then in
        // SaveCallback.
        request.enqueue(SaveCallback(RenewTokenCallback(request.defaultCallback, request), request))

        viewModel.setStage(Stage.MedConfiguration)
    }

    private fun setUI() {
        image.setImageResource(R.drawable.ic_consent_form_icon)
        title.setTextKey("Switch_medication_sign_title")

        setLinkableDescription()
    }

    private fun reportLinkPressed() {
        // The whole description text, not the link text, is sent as the label.
        AnalyticsUtils.reportButton("saw_consent", description.text.toString(), segmentTag)
    }
}
