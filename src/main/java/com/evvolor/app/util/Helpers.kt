/*
 * Provides app-wide helpers as companion members. These include slide-animation ids chosen by
 * layout direction, a log line with the app version and device, opening a URL in a Custom Tab
 * styled with the primary color, sending logs, opening the problem-report screen, and a movement
 * method that turns a tap on a link into a single callback. The four animation ids are computed
 * once, when the companion is first initialized, from Dictionary.isRtl(), and their setters are
 * private.
 */
package com.evvolor.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.abbott.adc.freestyle.mfs.us.BuildConfig
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.UserEvvolor
import com.evvolor.core.aws.AmazonLog
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logger.Logger

class Helpers {

    companion object {

        /**
         * In left-to-right layouts, going back slides the new screen in toward the right and going
         * next slides it toward the left; in right-to-left layouts the directions are mirrored.
         */
        var inAnimationBack = if (!Dictionary.isRtl()) R.anim.slide_in_to_right else R.anim.slide_in_to_left
            private set
        var outAnimationBack = if (!Dictionary.isRtl()) R.anim.slide_out_to_right else R.anim.slide_out_to_left
            private set
        var inAnimationNext = if (!Dictionary.isRtl()) R.anim.slide_in_to_left else R.anim.slide_in_to_right
            private set
        var outAnimationNext = if (!Dictionary.isRtl()) R.anim.slide_out_to_left else R.anim.slide_out_to_right
            private set
        fun printUserAndVersionName() {
            if (!TextUtils.isEmpty(UserEvvolor.getInstance().id)) {
            }
            val string = "VERSION_NAME: " + BuildConfig.VERSION_NAME + ", " +
                    "API: " + Build.VERSION.SDK_INT
            Logger.d("INFO",
                "$string, " +
                        "Device Model (and Product): ${Build.DEVICE}${Build.MODEL} (${Build.PRODUCT})"
            )
        }

        /**
         * Open a custom tab
         * @param url: the url we want to open
         * @param context: the context
         */
        fun openCustomTab(context: Context, url: String) {
            // The tab opens with the "next" slide pair and closes with the "back" pair, matching
            // the direction rules of the companion's animation fields.
            val uri = Uri.parse(url)
            val intentBuilder = CustomTabsIntent.Builder()
            intentBuilder.setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder().setToolbarColor(ContextCompat.getColor(context, R.color.color_primary)).build())
            val exitIn = if (!Dictionary.isRtl()) R.anim.slide_in_to_right else R.anim.slide_in_to_left
            val exitOut = if (!Dictionary.isRtl()) R.anim.slide_out_to_right else R.anim.slide_out_to_left
            intentBuilder.setStartAnimations(context,
                if (!Dictionary.isRtl()) R.anim.slide_in_to_left else R.anim.slide_in_to_right,
                if (!Dictionary.isRtl()) R.anim.slide_out_to_left else R.anim.slide_out_to_right)
            intentBuilder.setExitAnimations(context, exitIn, exitOut)
            val customTabsIntent = intentBuilder.build()
            customTabsIntent.launchUrl(context, uri)
        }

        /**
         * Send Android logs to Aws.
         */
        fun sendLogs() {
            AmazonLog.sendLog()
        }

        /**
         * Send email log.
         */
        fun sendEmailLog(context: Context) {
            context.startActivity(Intent(context, ReportProblemActivity::class.java))
        }
        /**
         * Returns movement method similar to LinkMovementMethod that runs the given action
         * when a link is touched
         */
        fun getCustomLinkMovementMethod(actionToRun: () -> Unit): LinkMovementMethod {
            // The returned method behaves like LinkMovementMethod, except that lifting a finger on
            // a link runs actionToRun instead of the span's own click handling.
            return object : LinkMovementMethod() {
                override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
                    val action = event.action

                    if (action == MotionEvent.ACTION_UP) {
                        // The touch point is moved into layout coordinates by removing the padding
                        // and adding the scroll, so a tap at x = 50 with 10 px of left padding and
                        // no scroll hits layout x = 40.
                        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
                        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY

                        val layout = widget.layout
                        val line = layout.getLineForVertical(y)
                        val off = layout.getOffsetForHorizontal(line, x.toFloat())

                        // Querying an empty range at the offset returns every ClickableSpan that
                        // covers that character.
                        val link = buffer.getSpans(off, off, ClickableSpan::class.java)

                        if (link.isNotEmpty()) {
                            // Returning true here without calling super consumes the event, so the
                            // span's onClick is not run.
                            actionToRun()
                            return true
                        }
                    }

                    // Touch-down, move events, and any release that is not over a link keep the
                    // default behavior.
                    return super.onTouchEvent(widget, buffer, event)
                }
            }
        }

    }
}
