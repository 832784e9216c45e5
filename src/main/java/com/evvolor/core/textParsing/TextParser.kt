/*
 * Turns marked-up text into styled text: after parameter replacement, each block written as a
 * sign, an optional bracketed value, the text and the same sign again becomes a span over that
 * text, and its markers are removed. getStyledText handles one block per pass and recurses on the
 * same builder until no sign is left, while a *W block is kept or dropped by the user's bmi.
 */
package com.evvolor.core.textParsing

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.text.style.UpdateAppearance
import android.util.Pair
import android.view.View
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initLinkPressed
import com.evvolor.analytics.segment.Segment
import com.evvolor.core.Core
import com.evvolor.core.SegmentItem
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.ArgumentsReplacer
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.Utils

object TextParser {

    /**
     * containsSign picks the first of these present in the text, so blocks are handled in this
     * order rather than by position: in "*Ia*I*Bb*B" the *B block goes first.
     */
    private val signs = arrayOf("*B", "*UL", "*C", "*Sz", "*I", "*HL", "*W")

    fun parse(text: String, appearance: UpdateAppearance? = null, item: SegmentItem? = null, function : ((String?) -> Unit)? = null) : CharSequence {
        val textWithParameters = ArgumentsReplacer.replaceParameters(text)
        return getStyledText(textWithParameters, appearance, function, item)
    }

    private fun getStyledText(sequence: CharSequence, appearance: UpdateAppearance?, function: ((String?) -> Unit)?, item: SegmentItem?): CharSequence {
        // Returns the text unchanged once no sign remains, which ends the recursion.
        val startStyleIndex = sequence.containsSign(*signs) ?: return sequence
        val startValuesOrSignIndex = sequence.subSequence(startStyleIndex.second + startStyleIndex.first.length, sequence.length).toString()
        // The closing marker is the next occurrence of the same sign; its index is relative to the
        // text right after the opening sign, and the later offsets add that back.
        val endStylePair = startValuesOrSignIndex.containsSign(startStyleIndex.first)

        // valueOf hands back the same builder when given one, so spans set in earlier passes stay
        // on it.
        val spannable = SpannableStringBuilder.valueOf(sequence)
        // Reads a bracketed value right after the opening sign, such as (#FF0000), brackets
        // included, or null when none follows.
        val styleValue = spannable.getStyleValue(startStyleIndex.second + startStyleIndex.first.length)
        if(endStylePair!!.first == "*W")
            spannable.deleteBmiSentenceIfNeed(startStyleIndex, endStylePair, styleValue)
        else {
            spannable.applyStyle(startStyleIndex, endStylePair, styleValue, appearance, function, item)
        }
        return getStyledText(spannable, appearance, function, item)
    }

    private fun SpannableStringBuilder.applyStyle(startStyleIndex: Pair<String, Int>, endStylePair: Pair<String, Int>, styleValue: String?, appearance: UpdateAppearance?, function: ((String?) -> Unit)?, item: SegmentItem?) {
        // For "x*Bbold*By": the start is 1 and the closing index is 4 within "bold*By", so spanEnd
        // is 4+2+1 = 7 and parsedText runs from 3 to 7, giving "bold".
        val spanStart = startStyleIndex.second
        // end of the styled text, i.e. the position of the closing sign
        val spanEnd = endStylePair.second + endStylePair.first.length + startStyleIndex.second
        val parsedText = this.subSequence(
            (styleValue?.length ?: 0) + startStyleIndex.first.length + spanStart,
            spanEnd
        )

        // The span first also covers the opening sign and value; the deletions below remove those
        // from inside its range, leaving it on the text alone.
        setSpan(
            getSpan(startStyleIndex.first, styleValue,parsedText.toString(), function, item),
            spanStart,
            spanEnd,
            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // A span object sits on one range only, so each block gets its own wrapper of the
        // appearance; setting the same object again would move it off the earlier blocks.
        appearance?.run {
            setSpan(
                if (appearance is CharacterStyle) CharacterStyle.wrap(appearance) else appearance,
                spanStart,
                spanEnd,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        delete(
            startStyleIndex.second,
            startStyleIndex.second + startStyleIndex.first.length
        )
        // This offset assumes that only the opening sign has been removed so far, so it must run
        // after that deletion and before the value's; in the example it removes 5 to 7 of
        // "xbold*By".
        delete(
            endStylePair.second + startStyleIndex.second,
            endStylePair.second + endStylePair.first.length + startStyleIndex.second
        )
        styleValue?.let {
            delete(
                startStyleIndex.second,
                startStyleIndex.second + styleValue.length
            )
        }
    }

    private fun SpannableStringBuilder.deleteBmiSentenceIfNeed(startStyleIndex: Pair<String, Int>, endStylePair: Pair<String, Int>, styleValue: String?) {
        // The value must be an integer. Below it the whole block goes: for "*W(25)hi*W" the range
        // 0 to 6+2*2 = 10 covers both signs, the value and the text. Otherwise only the markers
        // and the value are removed, in the same order as applyStyle.
        if (UserEvvolor.getInstance().bmi < styleValue!!.replace("(", "").replace(")", "").toInt()) {
            delete( startStyleIndex.second, endStylePair.second + endStylePair.first.length * 2 + startStyleIndex.second)
        } else {
            delete(
                startStyleIndex.second,
                startStyleIndex.second + startStyleIndex.first.length
            )
            delete(
                endStylePair.second + startStyleIndex.second,
                endStylePair.second + endStylePair.first.length + startStyleIndex.second
            )
            delete(
                startStyleIndex.second,
                startStyleIndex.second + styleValue.length
            )
        }
    }

    private fun SpannableStringBuilder.getStyleValue(beginIndex : Int) : String? {
        return if (this[beginIndex] == '(') {
            var index = beginIndex + 1
            while (true) {
                if (index >= this.length) {
                    // no closing bracket: only the opening one is taken
                    index = beginIndex
                    break
                }
                if(this[index] == ')') {
                    break
                }
                index++
            }
            this.subSequence(beginIndex, index + 1).toString()
        } else {
            null
        }
    }

    private fun getSpan(sign: String, styleValue: String?, parsedText: String, function: ((String?) -> Unit)?, item: SegmentItem?): UpdateAppearance {
        // Values arrive with brackets, which are stripped here; *C needs a string Color.parseColor
        // accepts, and *Sz needs a number that is converted and then turned from dp into pixels.
        val style = styleValue?.replace("(", "")?.replace(")", "")
        return when(sign) {
            "*B" -> CustomTypefaceSpan(Typeface.defaultFromStyle(Typeface.BOLD))
            "*UL" -> UnderlineSpan()
            "*C" -> ForegroundColorSpan(Color.parseColor(style))
            "*Sz" -> AbsoluteSizeSpan(Utils.dpToPx(Core.getInstance().context, Utils.convertSize(style!!.toFloat())).toInt())
            "*I" -> StyleSpan(Typeface.ITALIC)
            "*HL" -> getUrlSpan(style, parsedText, function, item)
            else -> RelativeSizeSpan(1f)
        }
    }

    private fun getUrlSpan(value: String?, displayText: String?, function: ((String?) -> Unit)?, item: SegmentItem?): ClickableSpan {
        return object : URLSpan(value) {

            override fun onClick(widget: View) {
                // Reports the press to analytics when an item is given, and always to Segment,
                // before handling the link.
                item?.run { UiComponentsBuilder().initLinkPressed(key, displayText, value ?: "").sendReport(tag = tag) }
                Segment.reportButton("link: $value")
                // Without a handler, the default URLSpan behaviour opens the value as a link; with
                // one, the handler receives the value instead.
                if (function == null) {
                    super.onClick(widget)
                } else {
                    function.invoke(value)
                }
            }
        }
    }

    private fun CharSequence.containsSign(vararg signs: String): Pair<String, Int>? {
        for (sign in signs){
            if (this.contains(sign)) {
                return Pair.create(sign, this.indexOf(sign))
            }
        }
        return null
    }

}
