/*
 * Helpers for Android views: they render text with "*HL(" markers as tappable spans, and mark a
 * TextInputLayout valid, invalid or disabled by changing its inner EvvolorEditText background and
 * hint color. Other helpers hide and show the soft keyboard, scale NumberPicker text to its
 * longest value, and write dates into EditTexts. The link helpers fill placeholders, run the text
 * through TextParser with a bold span, then install LinkMovementMethod. validateWithSegment sends
 * an analytics event on failure and then hands off to validate, so both end with the same look.
 */
package com.evvolor.app.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.textfield.TextInputLayout
import com.shawnlin.numberpicker.NumberPicker
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.core.Core
import com.evvolor.core.SegmentItem
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.textParsing.TextParser
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder

import java.util.Date

import evvolor.com.widgets.EvvolorEditText

fun TextView.setLinkText(text: String, map: Map<String, String>? = null, placeholders: List<String>? = null, segmentItem: SegmentItem? = null, callback: ((text: String) -> Unit)? = null) {
    // Text with no "*HL" marker is set unchanged, and the map, placeholders and parser are
    // skipped.
    if (!text.contains("*HL")) {
        this.text = text
        return
    }
    var textReplace = text
    // Map replacements run before placeholders, so a replaced value may itself hold placeholder
    // markers that the next loop fills.
    map?.forEach { (k, v) ->
        textReplace = textReplace.replace(k, v)
    }
    placeholders?.forEach {
        textReplace = textReplace.replacePlaceHolder(it)
    }
    // The lookahead split keeps each "*HL(" at the start of its piece. For example "a *HL(x) b
    // *HL(y)" becomes "a ", "*HL(x) b " and "*HL(y)". Each piece is parsed on its own and the
    // pieces are joined back into one spannable.
    setText(
        TextUtils.concat(
            *textReplace.split("(?=\\*HL\\()".toRegex())
                .map {
                    // The callback is wrapped to take a nullable link, and a null link reaches it
                    // as "".
                    TextParser.parse(
                        it,
                        CustomTypefaceSpan(ResourcesCompat.getFont(this.context, R.font.bold)),
                        segmentItem,
                        callback?.let { cb -> { link: String? -> cb(link.orEmpty()) } }
                    )
                }
                .toTypedArray()
        ),
        TextView.BufferType.SPANNABLE
    )
    // Without LinkMovementMethod the clickable spans would not respond to taps.
    movementMethod = LinkMovementMethod.getInstance()
    setLinkTextColor(ContextCompat.getColor(context, R.color.primary_2_4))
}

/**
 * Analytics runs only when success is false, and eventAction falls back to the error key name. The
 * result is validate's, which is success itself.
 */
fun TextInputLayout.validateWithSegment(text: String = Dictionary.get("Fill_fields_inline_error"), success: Boolean, disableToggle: Boolean = false, name: String, textValue: String, eventAction: String? = null, tags: ArrayList<String>? = null): Boolean {
    if (!success) {
        AnalyticsUtils.reportTextFieldErrorViewed(name, textValue, eventAction ?: "Fill_fields_inline_error", text, tags)
    }
    return validate(text, success, disableToggle)
}

fun TextInputLayout.validate(text: String? = Dictionary.get("Fill_fields_inline_error"), isValid: Boolean, disableToggle: Boolean = false): Boolean {
    this.errorIconDrawable = null
    // The edit text sits inside the layout's first child container
    val child = (this.children.first() as ViewGroup).children.find { it is EvvolorEditText } as EvvolorEditText?
    if (!isValid) {
        // An empty or null message leaves whatever error text was already set instead of clearing
        // it.
        if (!TextUtils.isEmpty(text)) this.error = text
        child?.background = this.context.getDrawable(R.drawable.rect_error_bg)
        this.setDefaultHintTextColor(this.context.getColorStateList(R.color.error))
    } else {
        this.error = null
        child?.background = this.context.getDrawable(R.drawable.et_bg_primary_2_4_focus_selector)
        this.setDefaultHintTextColor(this.context.getColorStateList(R.color.default_text))
        // With disableToggle, the success background and valid hint color replace the focus
        // selector and default color set just above.
        if (disableToggle) {
            child?.background = this.context.getDrawable(R.drawable.textview_round_bg_success)
            this.setDefaultHintTextColor(this.context.getColorStateList(R.color.valid))
        }
    }
    // Returning the flag passed in lets callers chain several field checks in one boolean
    // expression.
    return isValid
}

fun TextInputLayout.disable() {
    this.setDefaultHintTextColor(this.context.getColorStateList(R.color.grey_3))
    // This needs the layout's first child to be a ViewGroup; first() throws if the layout has no
    // children.
    val child = (this.children.first() as ViewGroup).children.find { it is EvvolorEditText } as EvvolorEditText?
    child?.setTextColor(this.context.getColor(R.color.grey_3))
    child?.isEnabled = false
}


fun EditText.onDone(callback: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            callback.invoke()
            true
        } else {
            false
        }
    }
}

fun TextView.setSimpleLinkText(text: String, link: String) {
    // Only the one link placeholder is filled, and no segment item or callback reaches the parser.
    this.text = TextParser.parse(text.replacePlaceHolder(link), CustomTypefaceSpan(ResourcesCompat.getFont(this.context, R.font.bold)))
    movementMethod = LinkMovementMethod.getInstance()
    setLinkTextColor(ContextCompat.getColor(context, R.color.primary_2_4))
}

fun Fragment.hideKeyboard() {
    // Does nothing if the fragment has no view or no activity.
    view?.let { activity?.hideKeyboard(it) }
}

fun Activity.hideKeyboard() {
    // With nothing focused, a new unattached View is used, so its window token is null.
    hideKeyboard(currentFocus ?: View(this))
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun View.showKeyboard() {
    // The input service comes from Core's context rather than from this view's context.
    val inputMethodManager = Core.getInstance().context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * This is the full display width from system resources; the receiving view plays no part in it.
 */
val View.screenWidth: Int
    get() = Resources.getSystem().displayMetrics.widthPixels

// Shrinks the picker text sizes as the longest displayed value gets longer
fun NumberPicker.wrapPickerText() {
    val longestPickerText = this.displayedValues.maxBy { it.length }

    val textSizeByStringLength = fun (string: String): Pair<Float, Float> {
        val selectedMinSize = 95.0f
        val minSize = 75.0f
        val numValuesLowerBound = 18.0f
        val numValuesUpperBound = 31.0f
        val thresholdDelta = numValuesUpperBound - numValuesLowerBound

        val selectedTextSizeOnThreshold = 55.0f
        val textSizeOnThreshold = 50.0f

        // Lengths up to 18 give 95/75 and lengths over 31 give 55/50. For example, a length of 24
        // gives 6 past the bound, so the selected size is 6*(55-95)/13+95-13 ≈ 63.5 and the text
        // size is 6*(50-75)/13+75 ≈ 63.5.
        return if (string.length > numValuesLowerBound && string.length <= numValuesUpperBound) {
            val valueBasedOnNumStrings = string.length - numValuesLowerBound
            val selectedTextSize = ((valueBasedOnNumStrings * (selectedTextSizeOnThreshold - selectedMinSize)) / thresholdDelta) + selectedMinSize - 13
            val textSize =
                    ((valueBasedOnNumStrings * (textSizeOnThreshold - minSize)) / thresholdDelta) + minSize
            Pair(selectedTextSize, textSize)
        } else if (string.length > numValuesUpperBound) {
            Pair(selectedTextSizeOnThreshold, textSizeOnThreshold)
        } else {
            Pair(selectedMinSize, minSize)
        }
    }
    val (selectedSize, size) = textSizeByStringLength(longestPickerText)
    this.selectedTextSize = selectedSize
    this.textSize = size
}

fun EditText.setDate(date: Date) {
    // Today's date shows the dictionary label; any other date is formatted by Utils.dateFormat.
    this.setText(if(DateUtils.isToday(date)) {
        Dictionary.get("Today_label")
    } else Utils.dateFormat(date))
}

fun EditText.setPrettyDate(date: Date) {
    // Same as setDate, except that other dates use Utils.formatPrettyDate.
    this.setText(if(DateUtils.isToday(date)) {
        Dictionary.get("Today_label")
    } else Utils.formatPrettyDate(date))
}
