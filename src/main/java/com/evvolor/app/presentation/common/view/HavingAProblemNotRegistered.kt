/*
 * Help-link view for unregistered users. It inflates a second layout and fills its label and link
 * from dictionary keys, each with an English fallback. Tapping the underlined link opens the
 * support URL in a custom tab and reports the press. Unlike HavingAProblemLinkView, it sends no
 * logs on tap.
 */
package com.evvolor.app.presentation.common.view

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.util.Helpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

class HavingAProblemNotRegistered constructor(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.having_problem_view_v2, this)

        findViewById<DictionaryTextView>(R.id.textHelp).setTextKey(
            textKey = "Unregistered_users_error_popup_help",
            fallback = "Other problems?"
        )

        val content =
            SpannableString(Dictionary.get("Unregistered_users_error_popup_link", "Check our help center"))
        // Underlines the whole link string, from 0 to its length.
        content.setSpan(UnderlineSpan(), 0, content.length, 33)
        findViewById<DictionaryTextView>(R.id.callHelp).text = content
        findViewById<DictionaryTextView>(R.id.callHelp).setOnClickListener {
            // Uses the default flag, so a tap here always opens the zendesk_url resource and never
            // the inner one.
            Helpers.openCustomTab(this.context, getSupportUrl(this.context))
            Segment.reportButton("Check help center")
        }
    }

    companion object {
        fun getSupportUrl(context: Context, innerZendesk : Boolean = false): String {
            // innerZendesk picks between two string resources. The default false gives the same
            // resource that HavingAProblemLinkView uses.
            return context.getString(if (innerZendesk) R.string.inner_zendesk_url else R.string.zendesk_url)
        }
    }
}
