/*
 * Shows a list of legal documents whose rows open web pages, plus a delete-account button that
 * only some users see. onViewCreated builds a LegalAdapter from getLegalList. Its click lambda
 * maps each tapped row id to an analytics event and a WebActivity page, using the lazily resolved
 * links. getLegalList picks which rows appear and assigns group types so the last visible row is
 * marked bottom. The delete button is hidden unless a shared-preferences flag is set; tapping it
 * opens a bottom sheet.
 */
package com.evvolor.app.legal

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.api.Api
import com.evvolor.app.domains.InternalDomainFragment
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.features.DigitalConsentFeatureInstance.DigitalConsentSettings
import com.evvolor.app.legal.adapter.LegalAdapter
import com.evvolor.app.legal.adapter.LegalAdapter.LegalTypes.TYPE_GROUP_BOTTOM
import com.evvolor.app.legal.adapter.LegalAdapter.LegalTypes.TYPE_GROUP_MID
import com.evvolor.app.legal.adapter.LegalAdapter.LegalTypes.TYPE_GROUP_TOP
import com.evvolor.app.legal.delete.DeleteAccountBottomSheet
import com.evvolor.app.legal.model.LegalData
import com.evvolor.app.legal.model.LegalRowId
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.settings.settingsTag
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.NotEmptyOr
import kotlinx.android.synthetic.main.legal_fragment.*

@StabilityInferred(parameters = 0)
class LegalFragment : InternalDomainFragment(R.layout.legal_fragment) {

    // Each link prefers a value stored in preferences and falls back to the matching Api default
    // when that chain yields null; lazy means the lookup happens on first use, not at
    // construction.
    private val tosLink by lazy { evvolorPreferences.getString("term_of_use", Api.termsUrl)?.NotEmptyOr() ?: Api.termsUrl }
    private val ppLink by lazy { evvolorPreferences.getString("privacy_policy", Api.privacyUrl)?.NotEmptyOr() ?: Api.privacyUrl }
    private val consentLink by lazy { evvolorPreferences.getString("digital_consent", Api.consentUrl)?.NotEmptyOr() ?: Api.consentUrl }
    // Unlike the other links there is no default, so this stays null when nothing is stored, and
    // getLegalList then leaves the health-data row out.
    private val healthDataLink by lazy { evvolorPreferences.getString("health_data_privacy_policy", null)?.NotEmptyOr() }

    override fun getAppScreenName() = "Legal"
    override fun getTitle() = "Navigation_legal"
    override fun getSegmentTag() = settingsTag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lambda receives the LegalRowId of the tapped row; every id that getLegalList can
        // produce is handled here.
        val adapter = LegalAdapter(getLegalList()) {
            when (it) {
                LegalRowId.TERMS -> {
                    Segment.reportButton("terms and conditions")
                    WebActivity.openWebPage(requireActivity(), Dictionary.get("Navigation_terms_and_conditions_new"), tosLink, "Terms And Conditions")
                }
                LegalRowId.PP -> {
                    Segment.reportButton("privacy policy")
                    WebActivity.openWebPage(requireActivity(), Dictionary.get("Navigation_privacy_policy"), ppLink, "Privacy Policy")
                }
                LegalRowId.CONSENT -> {
                    Segment.reportButton("Active consent")
                    WebActivity.openWebPage(requireActivity(), Dictionary.get("Legal_agreement_button"), consentLink, "Consent form")
                }
                LegalRowId.HEALTH_DATA -> {
                    AnalyticsUtils.reportButton("health data privacy policy")
                    // The health-data row is only built when healthDataLink is non-empty, so taps
                    // from this list reach this branch with a non-null link.
                    WebActivity.openWebPage(requireActivity(), Dictionary.get("Legal_health_data_policy"), healthDataLink!!, "health data privacy policy")
                }
            }
        }

        legalRV.adapter = adapter

        // A missing key reads as false, so the delete option stays hidden unless the flag was
        // explicitly set to true.
        if(!Core.getInstance().sharedPreferences.getBoolean("DELETE_USER_ACCOUNT", false)) {
            AppUtils.hide(deleteAcc)
        }

        // The safe call tolerates the synthetic view lookup returning null.
        deleteAcc?.setOnClickListener {
            AnalyticsUtils.reportButton(
                "go to delete account",
                deleteAccBtn.getText().toString(),
                segmentTag
            )
            DeleteAccountBottomSheet().show(requireActivity().supportFragmentManager, "DeleteAccountBottomSheet")
        }
    }

    private fun getLegalList(): List<LegalData> {
        // A null or empty link both count as no health data, matching the null check assumed at
        // the click handler.
        val hasHealthData = !healthDataLink.isNullOrEmpty()
        val consentAvailable = DigitalConsentFeatureInstance.isSubFeatureAvailable(DigitalConsentSettings)
        // Rows keep a fixed order (terms, privacy, health data, consent), and listOfNotNull drops
        // the absent ones. Group types keep the top/mid/bottom shape. With consent available and
        // no health data, this gives terms TOP, privacy MID, consent BOTTOM. With neither, it
        // gives terms TOP, privacy BOTTOM.
        return listOfNotNull(
            LegalData(Dictionary.get("Legal_terms_and_conditions_button_new"), R.drawable.ic_terms_conditions,
                TYPE_GROUP_TOP, LegalRowId.TERMS
            ),
            LegalData(Dictionary.get("Legal_privacy_policy_button"), R.drawable.ic_privacy_policy,
                if(consentAvailable || hasHealthData) TYPE_GROUP_MID else TYPE_GROUP_BOTTOM, LegalRowId.PP
            ),
            if(hasHealthData)
                LegalData(Dictionary.get("Legal_health_data_policy"), R.drawable.ic_health_data,
                    if(consentAvailable) TYPE_GROUP_MID else TYPE_GROUP_BOTTOM, LegalRowId.HEALTH_DATA
                )
            else null,
            if(consentAvailable)
                LegalData(Dictionary.get("Legal_agreement_button"), R.drawable.ic_consent_form,
                    TYPE_GROUP_BOTTOM, LegalRowId.CONSENT
                )
            else null
        )
    }

    override fun getActionBarColor(): Int = R.color.status_bar_color

}
