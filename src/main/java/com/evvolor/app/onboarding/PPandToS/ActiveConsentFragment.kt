package com.evvolor.app.onboarding.PPandToS

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.evvolor.app.R
import com.evvolor.app.api.Api
import com.evvolor.app.api.request.ConsentApproveRequest
import com.evvolor.app.legal.delete.DeleteAccountBottomSheet
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.Helpers
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.aws.AwsAuth
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.textParsing.TextParser
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import java.util.Date

class ActiveConsentFragment : OBBaseFragment(R.layout.fragment_active_consent) {
    private var hideOBText = false
    /**
     * This is read once when the instance is created, so later preference changes are not seen.
     * Api.consentUrl is the fallback when the key is absent.
     */
    val consent: String = evvolorPreferences.getString("digital_consent", Api.consentUrl)!!
    /**
     * The getter builds a new list on every access.
     */
    override fun getSegmentTag(): ArrayList<String> = arrayListOf("registration")

    override fun getAppScreenName(): String = "Terms of Service"

    override val hasOption: Boolean = true

    private fun setLinkableText(consentLink: String) {
        val text = Dictionary.get("Agreement_form_text")
        // The dictionary text holds literal backslash-n pairs, which become the platform line
        // separator.
        var str = System.getProperty("line.separator")
        str = text.replace("\\n", str)
        // Each sentence gets its link placeholder replaced and is parsed with a bold span
        val split = str.split(".")
        val texts = split.map {
            val replaceRegex = it.replacePlaceHolder(consentLink, "\\[link_tou\\]".toRegex())
            if (replaceRegex.isNotEmpty()) {
                TextParser.parse(
                    "$replaceRegex.",
                    CustomTypefaceSpan(
                        ResourcesCompat.getFont(
                            requireContext(),
                            R.font.bold
                        )
                    )
                )
            } else replaceRegex
        }.toTypedArray()
        val parsed = TextUtils.concat(*texts)
        requireView().findViewById<DictionaryTextView>(R.id.description).text = parsed

        // A tap is reported first, then the stored consent URL opens in WebActivity.
        requireView().findViewById<DictionaryTextView>(R.id.description).movementMethod = Helpers.getCustomLinkMovementMethod {
            reportLinkPressed()
            WebActivity.openWebPage(
                requireActivity(),
                Dictionary.get("Legal_agreement_button"), consent,
                "Consent form"
            )
        }
        requireView().findViewById<DictionaryTextView>(R.id.description).setLinkTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.grey_5
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the argument is missing, obText stays visible.
        hideOBText = arguments?.getBoolean("HIDE_OB_TEXT", false) ?: false

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            text = Dictionary.get("Agreement_form_next")
            segmentTag = this@ActiveConsentFragment.segmentTag
        }

        setLinkableText(consent)

        requireView().findViewById<DictionaryButton>(R.id.optionalBtn).apply {
            text = Dictionary.get("Agreement_form_delete")
            segmentName = "tos_delete_account"
            segmentTag = this@ActiveConsentFragment.segmentTag

            setOnClickListener {
                AwsAuth.fetchAwsAuth()
                DeleteAccountBottomSheet().show(
                    requireActivity().supportFragmentManager,
                    "DeleteAccountBottomSheet",
                )
            }
        }

        requireView().findViewById<DictionaryTextView>(R.id.obText).visibility =
            if (hideOBText) View.GONE else View.VISIBLE
    }

    /**
     * The label sent is the whole description text.
     */
    private fun reportLinkPressed() {
        AnalyticsUtils.reportButton(
            "saw_tos",
            requireView().findViewById<DictionaryTextView>(R.id.description).text.toString(),
            segmentTag,
        )
    }

    override fun nextSelected(index: Int) {
        super.nextSelected(index)

        // The default is true, so the approval is sent only when the flag is stored as false. The
        // timestamp is saved before the request and stays even if the request fails.
        if (!evvolorPreferences.getBoolean("consent_acknowledged", true)) {
            evvolorPreferences.edit()
                .putString(
                    "user_digital_consent_timestamp", Utils.longDateFormatterServer.format(Date())
                ).apply()

            val request = ConsentApproveRequest()
            request.enqueue(
                SaveCallback(
                    RenewTokenCallback(
                        request.defaultCallback,
                        request,
                    ),
                    request,
                ),
            )
        }
    }

    companion object
}
