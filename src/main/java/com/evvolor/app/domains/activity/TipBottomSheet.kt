/*
 * Shows one DomainTips in a bottom sheet: a title with an optional end icon, a subtitle whose
 * links open an in-app web page, a large icon and a close button. The secondary constructor stores
 * the tip in the fragment arguments, and every later read goes through the domainTips getter. The
 * analytics screen name comes from the same tip. The close button reports a click and then
 * dismisses the sheet.
 */
package com.evvolor.app.domains.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.tips.DomainTips
import com.evvolor.app.util.setLinkText
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

class TipBottomSheet() :
    AnalyticsBaseBottomSheet(R.layout.bottom_sheet_tips) {

    /**
     * Stores the tip under "domain_tips", the key the getter reads. The empty primary constructor
     * is the one the platform calls when it re-creates the sheet.
     */
    constructor(domainTips: DomainTips) : this() {
        arguments = Bundle().apply { putSerializable("domain_tips", domainTips) }
    }

    // Read from the arguments, so a sheet the platform re-creates shows the same tip.
    private val domainTips get() = requireArguments().getSerializable("domain_tips") as DomainTips

    override fun getScreenName() = domainTips.segmentScreen

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        requireView().findViewById<DictionaryTextView>(R.id.title).text = domainTips.titleText
        // A null link is ignored. The title key is passed both through a Dictionary lookup and
        // raw, with null raw keys passed as an empty string.
        requireView().findViewById<DictionaryTextView>(R.id.descSubTitle).setLinkText(
            domainTips.subtitleText
        ) { link ->
            link?.let {
                WebActivity.openWebPage(
                    requireActivity(),
                    Dictionary.get(domainTips.webPageTitleKey),
                    link,
                    domainTips.webPageTitleKey.orEmpty()
                )
            }
        }
        requireView().findViewById<ImageView>(R.id.largeTipIcon)
            .setImageResource(domainTips.largeIcon)
        requireView().findViewById<ImageView>(R.id.image_x).setOnClickListener {
            AnalyticsUtils.reportButton("click_x", domainTips.titleText, domainTips.tag)
            // Dismisses even if the host has already saved its state, instead of failing after
            // onSaveInstanceState.
            dismissAllowingStateLoss()
        }

        // The end drawable is optional, and the title is left unchanged if the resource cannot be
        // loaded.
        domainTips.titleDrawableEnd?.let { drawableRes ->
            ContextCompat.getDrawable(requireContext(), drawableRes)?.let { drawable ->
                requireView().findViewById<DictionaryTextView>(R.id.title)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
            }
        }
    }
}
