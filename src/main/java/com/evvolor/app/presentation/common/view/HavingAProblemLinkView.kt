/*
 * Help-link view that inflates a layout and underlines its callHelp text. By default a tap reports
 * a "get_help" button press, sends logs and opens the support URL in a custom tab. setListener can
 * replace that handler with the caller's own, keeping only the log sending. The companion returns
 * the support URL and opens a help center page in WebActivity, passing user details as parameters.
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
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.util.Helpers
import com.evvolor.app.util.UrlBuilder
import com.evvolor.app.webview.WebActivity
import com.evvolor.auth.login.InvitedUserHandler
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

class HavingAProblemLinkView constructor(
    context: Context?,
    attrs: AttributeSet?
) :
    LinearLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.having_problem_view, this)
        // Wraps the text the inflated layout already holds, so the underline covers whatever text
        // is present at construction.
        val content =
            SpannableString((findViewById<View>(R.id.callHelp) as DictionaryTextView).text)
        // The span runs from 0 to the full length, so the whole link text is underlined.
        content.setSpan(UnderlineSpan(), 0, content.length, 33)
        (findViewById<View>(R.id.callHelp) as DictionaryTextView).text = content
        (findViewById<View>(R.id.callHelp) as DictionaryTextView).setOnClickListener {
            // Steps run in order: the analytics report first, then the logs, then the custom tab
            // with the support URL.
            reportButtonPressed()
            Helpers.sendLogs()
            Helpers.openCustomTab(this.context, getSupportUrl(this.context))
        }
    }

    /**
     * The text is read from the view when clicked, so the report carries the text shown at that
     * moment, tagged "registration".
     */
    private fun reportButtonPressed() {
        AnalyticsUtils.reportButton(
            "get_help",
            text = (findViewById<View>(R.id.callHelp) as DictionaryTextView).text.toString(),
            segmentTag = arrayListOf("registration")
        )
    }

    /**
     * This replaces the click handler set in init. Logs are still sent before the caller's
     * listener runs, but the analytics report and the custom tab no longer happen.
     */
    fun setListener(listener : OnClickListener) {
        (findViewById<View>(R.id.callHelp) as DictionaryTextView).setOnClickListener {
            Helpers.sendLogs()
            listener.onClick(it)
        }
    }

    companion object {
        /**
         * The click handler and openHelpCenter both use this one string resource.
         */
        fun getSupportUrl(context: Context): String {
                return context.getString(R.string.zendesk_url)
        }

        fun openHelpCenter(context: Context) {
            // The full name is the first and last name joined by a space. It is sent with the
            // email, the user id and the invited user id under fixed field keys.
            val params = UrlBuilder()
                .addParam("tf_9090393054609", UserEvvolor.getInstance().getfNameUser() + " " + UserEvvolor.getInstance().getlNameUser())
                .addParam("tf_anonymous_requester_email", UserEvvolor.getInstance().email)
                .addParam("tf_15467085486609", UserEvvolor.getInstance().userId)
                .addParam("tf_22698773706001", InvitedUserHandler.salesforceId)
                .createParams()
            Segment.reportButton("help center")
            Helpers.sendLogs()
            // The help center opens in WebActivity with a dictionary title and these parameters,
            // not in a custom tab as a tap on the view does.
            WebActivity.openWebPage(context, Dictionary.get("Navigation_help_center"), getSupportUrl(context), "help center", null, params,null)
        }
    }
}
