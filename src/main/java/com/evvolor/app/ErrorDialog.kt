/*
 * Builds and shows a modal error or notice dialog from titles, texts, optional buttons and
 * callbacks. showDialog runs fixed steps: analytics view report, window setup with content view,
 * title and badge, body with optional links, buttons with cancel handling, then per-type colors.
 * Every analytics call is skipped when popupName is null. The v2 flag picks UiComponentsBuilder
 * reports with tags over the older Segment calls. The companion presets fill in dictionary texts
 * for connection and general errors.
 */
package com.evvolor.app

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Pair
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initPopupButtonPressed
import com.evvolor.analytics.models.uiComponents.initPopupDismissed
import com.evvolor.analytics.models.uiComponents.initPopupViewed
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.presentation.common.view.HavingAProblemNotRegistered
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.textParsing.TextParser
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.core.utils.replacePlaceHolder

import java.util.regex.Matcher

/**
 * runOnCancel only matters when no optional button text is given, and onCancel runs only when
 * cancelling does not replay the primary action.
 */
class ErrorDialog(
    context: Context,
    private val errorType: ErrorTypes,
    private val textTitle: String,
    private val textBody: String,
    private val textButton: String,
    private val popupName: String? = null,
    private val optionalTextButton: String? = null,
    private val optionalButtonOnClick: (() -> Unit)? = null,
    private val showHelp: Boolean = false,
    private val showCloseButtonBg: Boolean = false,
    private val segmentProps: Array<Pair<String, String>>? = null,
    private val link: String? = null,
    private val linkCallback: ((String?) -> Unit)? = null,
    private val cancelable: Boolean = true,
    private val runOnCancel: Boolean = true,
    private val onCancel: (() -> Unit)? = null,
    private val v2: Boolean = false,
    private val tags: ArrayList<String>? = null,
    private val onClick: (() -> Unit)? = null
) : Dialog(context) {

    companion object {
        /**
         * Always uses v2 reporting under the popup name "connection error", so tags go with every
         * report.
         */
        fun showInternetConnectionErrorDialog(
            context: Context,
            tags: ArrayList<String>? = null,
            onClick: (() -> Unit)? = null
        ) {
            ErrorDialog(
                context = context,
                errorType = ErrorTypes.CONNECTION,
                textTitle = Dictionary.get("Connection_error_title"),
                textBody = Dictionary.get("Connection_error_text"),
                textButton = Dictionary.get("Ok_button"),
                popupName = "connection error",
                v2 = true,
                tags = tags,
                onClick = onClick
            ).showDialog()
        }

        /**
         * Unlike the connection preset, v2 defaults to false here, so reports go through Segment
         * unless the caller opts in.
         */
        fun showGeneralError(
            context: Context,
            popupName: String = "general technical error",
            v2: Boolean = false,
            tags: ArrayList<String>? = null,
            onClick: (() -> Unit)? = null
        ) {
            ErrorDialog(
                context = context,
                errorType = ErrorTypes.GENERAL,
                textTitle = Dictionary.get("General_error_title"),
                textBody = Dictionary.get("General_error_text"),
                textButton = Dictionary.get("Ok_button"),
                popupName = popupName,
                v2 = v2,
                tags = tags,
                onClick = onClick
            ).showDialog()
        }
    }

    /**
     * setWindowPreferences must come before the view steps because it calls setContentView; until
     * then findViewById has nothing to search.
     */
    fun showDialog() {
        reportSegment()
        setWindowPreferences()
        setView()
        setLinkableBody()
        setPrimaryButton()
        setOptionalButton()
        setColors()
        show()
    }

    /**
     * Title and both buttons share one color per type: INFO and NOT_FOUND use primary_1_4,
     * ANNOUNCEMENT uses primary_2_4, WARNING uses primary_2_5. All other types keep the layout's
     * colors.
     */
    private fun setColors() {
        when (errorType) {
            ErrorTypes.INFO -> {
                findViewById<DictionaryTextView>(R.id.dialog_title).setTextColor(
                    context.getColor(
                        R.color.primary_1_4
                    )
                )
                findViewById<DictionaryButton>(R.id.primaryButton).setTextColor(
                    context.getColor(
                        R.color.primary_1_4
                    )
                )
                findViewById<DictionaryButton>(R.id.optionButton).setTextColor(
                    context.getColor(
                        R.color.primary_1_4
                    )
                )
            }

            ErrorTypes.NOT_FOUND -> {
                findViewById<DictionaryTextView>(R.id.dialog_title).setTextColor(
                    context.getColor(
                        R.color.primary_1_4
                    )
                )
                findViewById<DictionaryButton>(R.id.primaryButton).setTextColor(
                    context.getColor(
                        R.color.primary_1_4
                    )
                )
                findViewById<DictionaryButton>(R.id.optionButton).setTextColor(
                    context.getColor(
                        R.color.primary_1_4
                    )
                )
            }

            ErrorTypes.ANNOUNCEMENT -> {
                findViewById<DictionaryTextView>(R.id.dialog_title).setTextColor(
                    context.getColor(
                        R.color.primary_2_4
                    )
                )
                findViewById<DictionaryButton>(R.id.primaryButton).setTextColor(
                    context.getColor(
                        R.color.primary_2_4
                    )
                )
                findViewById<DictionaryButton>(R.id.optionButton).setTextColor(
                    context.getColor(
                        R.color.primary_2_4
                    )
                )
                // When the primary button keeps its background, white text replaces the type color
                // just set on it.
                if (showCloseButtonBg) {
                    findViewById<DictionaryButton>(R.id.primaryButton).setTextColor(
                        Color.WHITE
                    )
                }
            }

            ErrorTypes.WARNING -> {
                findViewById<DictionaryTextView>(R.id.dialog_title).setTextColor(
                    context.getColor(
                        R.color.primary_2_5
                    )
                )
                findViewById<DictionaryButton>(R.id.primaryButton).setTextColor(
                    context.getColor(
                        R.color.primary_2_5
                    )
                )
                findViewById<DictionaryButton>(R.id.optionButton).setTextColor(
                    context.getColor(
                        R.color.primary_2_5
                    )
                )
                if (showCloseButtonBg) {
                    findViewById<DictionaryButton>(R.id.primaryButton).setTextColor(
                        Color.WHITE
                    )
                }
            }

            else -> {}
        }
    }

    private fun setOptionalButton() {
        // With null text the option button is never shown and gets no listener.
        optionalTextButton?.let { buttonText ->
            val optionButton = findViewById<DictionaryButton>(R.id.optionButton)
            optionButton.show()
            optionButton.text = buttonText
            // The press is reported before the callback runs and the dialog is dismissed.
            optionButton.setOnClickListener {
                sendSegmentButtonPress(optionalTextButton)
                optionalButtonOnClick?.invoke()
                dismiss()
            }
        }
    }

    private fun setPrimaryButton() {
        val primaryButton = findViewById<TextView>(R.id.primaryButton)
        primaryButton.text = textButton

        // Without a background the primary button reads as a plain text action.
        if (!showCloseButtonBg) {
            primaryButton.background = null
        }

        // Shared by the button and the cancel listener, so both paths report, run onClick and
        // dismiss the same way.
        val clickAction = {
            sendSegmentButtonPress(textButton)
            onClick?.invoke()
            dismiss()
        }

        primaryButton.setOnClickListener { clickAction() }
        // When cancelable is false, back presses and outside touches do not cancel, and the
        // listener below never fires.
        setCancelable(cancelable)
        setOnCancelListener {
            // Without an optional button, cancelling counts as pressing the primary button
            if (optionalTextButton.isNullOrEmpty() && runOnCancel) {
                clickAction()
            } else {
                onCancel?.invoke()
            }
            // The dismissal report is separate from the button report clickAction may already have
            // sent.
            if (v2) {
                popupName?.let {
                    UiComponentsBuilder().initPopupDismissed(
                        popupName = it
                    ).sendReport(tags = tags)
                }
            }
        }
    }

    private fun sendSegmentButtonPress(buttonName: String?) {
        // The button name may be null; it is passed through to the report as is.
        popupName?.let {
            if (v2) {
                UiComponentsBuilder().initPopupButtonPressed(
                    popupName = popupName,
                    buttonInvolved = buttonName
                ).sendReport(tags = tags)
            } else {
                Segment.reportPopupButton(popupName, buttonName)
            }
        }
    }

    /**
     * Picks one body style in priority order: an email match first, then the help-link template,
     * then plain text. A body with both an email and a link only gets the email span.
     */
    private fun setLinkableBody() {
        val mTxtDialogBody: TextView = findViewById(R.id.dialog_body)
        val spannable: SpannableStringBuilder;

        val m: Matcher = Patterns.EMAIL_ADDRESS.matcher(textBody)
        // Only the first match becomes clickable. Its click reports "mail link" to Segment
        // regardless of v2 and dismisses; it opens nothing itself.
        if (m.find()) {
            val from: Int = m.start()
            val to: Int = m.end()
            spannable = SpannableStringBuilder(textBody)
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        popupName?.let { Segment.reportPopupButton(it, "mail link") }
                        dismiss()
                    }

                },
                from,
                to,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // LinkMovementMethod is what lets the TextView deliver taps to ClickableSpan.
            mTxtDialogBody.movementMethod = LinkMovementMethod.getInstance()
        } else if (link != null) {
            // The escaped brackets make the regex match the literal text "[link_help]".
            val keyLink = "\\[link_help\\]"
            // Plain string replace, so every literal "[app_name]" becomes the app name before the
            // link placeholder is filled.
            var textFormatted = textBody.replace("[app_name]", BuildConfigExt.APP_NAME())
            textFormatted =
                textFormatted.replacePlaceHolder(link, Regex(keyLink))
            // linkCallback is handed to the parser along with the filled text.
            val htmlLink = TextParser.parse(textFormatted, function = linkCallback)
            spannable = SpannableStringBuilder(htmlLink)
            mTxtDialogBody.movementMethod = LinkMovementMethod.getInstance()
            mTxtDialogBody.setLinkTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.primary_1_4
                )
            )
        } else {
            spannable = SpannableStringBuilder(textBody)
        }
        mTxtDialogBody.text = spannable
    }

    private fun setView() {
        findViewById<ImageView>(R.id.imgDialogError).setImageResource(errorType.drawableId)
        findViewById<DictionaryTextView>(R.id.dialog_title).text = textTitle
        if (showHelp) {
            findViewById<HavingAProblemNotRegistered>(R.id.help).show()
        }
    }

    /**
     * The v2 report lists the primary button text plus the optional button text only when it is
     * non-null.
     */
    private fun reportSegment() {
        popupName?.let {
            if (v2) {
                UiComponentsBuilder().initPopupViewed(
                    popupName = popupName,
                    popupTitle = textTitle,
                    popupCopy = textBody,
                    popupActions = listOfNotNull(textButton, optionalTextButton),
                ).sendReport(tags = tags)
            } else {
                // INFO, NOT_FOUND and ANNOUNCEMENT count as informative, and every other type,
                // including WARNING, is reported as an error popup.
                when (errorType) {
                    ErrorTypes.INFO,
                    ErrorTypes.NOT_FOUND,
                    ErrorTypes.ANNOUNCEMENT -> Segment.reportInformativePopupDisplayed(
                        popupName,
                        segmentProps
                    )

                    else -> Segment.reportErrorPopupDisplayed(
                        popupName,
                        segmentProps,
                        "error popup"
                    )
                }
            }
        }
    }

    private fun setWindowPreferences() {
        // Uses the device's whole-screen metrics, not the window's; for example, 1080 px wide
        // gives a dialog of 972 px after the 0.9 factor.
        val width = Resources.getSystem().displayMetrics.widthPixels
        // Window features must be requested before setContentView, or Android throws at that call.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setFeatureDrawable(
            Window.FEATURE_NO_TITLE,
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.error_text_active,
                context.theme
            )
        )
        setContentView(R.layout.dialog_error)
        // The window is non-null for a Dialog built from a context, so the assertion holds here.
        window!!.run {
            val lp = attributes
            lp.gravity = Gravity.CENTER
            lp.windowAnimations = R.style.PauseDialogAnimation
            // The attributes are written back so the gravity and animation changes apply to the
            // window.
            attributes = lp
            // lp.height keeps whatever height the attributes already hold, so only the width is
            // forced.
            setLayout((width.toDouble()*0.9).toInt(), lp.height)
            setBackgroundDrawableResource(R.drawable.error_text_active)
            // This transparent drawable replaces the one set just above, so the layout's own
            // background is what shows.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
