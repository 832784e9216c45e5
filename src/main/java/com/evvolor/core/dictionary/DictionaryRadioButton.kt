/*
 * A radio button whose label comes from a dictionary key given in its XML attributes instead of
 * literal text. At construction it looks the key up, passes the result through ArgumentsReplacer
 * and shows the first part of the returned pair. When a debug flag from DictionaryTools is on, it
 * shows the raw key or the segment key instead. It then adjusts the text size from the stored
 * font-size preference.
 */
package com.evvolor.core.dictionary

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue

import androidx.core.content.res.ResourcesCompat

import com.evvolor.core.Core
import com.evvolor.core.R
import com.evvolor.core.utils.Utils

import evvolor.com.widgets.EvvolorRadioButton

class DictionaryRadioButton @JvmOverloads constructor(context: Context, private val attributes: AttributeSet? = null, defStyleAttr: Int = R.attr.radioButtonStyle) : EvvolorRadioButton(context, attributes, defStyleAttr) {

    var textKey: String? = null
        private set

    init {
        // Skipped in the layout editor and when no attributes were given, so a button built in
        // code keeps textKey null.
        if (!isInEditMode && attributes != null) {
            val lgFontSize = Core.instance.lgFontSize
            val array = context.obtainStyledAttributes(attributes, R.styleable.DictionaryTextView, defStyleAttr, 0)

            textKey = array.getString(R.styleable.DictionaryTextView_text)
            val defaultText = array.getString(R.styleable.DictionaryTextView_fallback)
            if (!TextUtils.isEmpty(textKey)) {
                // With no fallback attribute, the key itself is the default handed to
                // Dictionary.get.
                val text = Dictionary.get(textKey, if (TextUtils.isEmpty(defaultText)) textKey else defaultText)
                ArgumentsReplacer.replaceParameters("[", "]", text).let { super.setText(it.first) }
            }

            // Localization-key mode wins over segment-key mode, and either one replaces the
            // translated label. A red background marks a key the dictionary has no entry for, and
            // black marks a key it has.
            if (DictionaryTools.isShowLocalizationKey()) {
                super.setText(textKey)
                setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, if (Dictionary.getOrNull(textKey) == null) android.R.color.holo_red_light else android.R.color.black, null))
                setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_orange_light, null))
            } else if (DictionaryTools.isShowSegmentKey()) {
                super.setText(segmentKey)
                setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_green_light, null))
                setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.black, null))
            }

            val lastTextSize = array.getFloat(R.styleable.DictionaryTextView_text_size, 0f)
            // A nonzero font-size preference enlarges the text unless ignoreLgText is set.
            // Example: text_size 14 with lgFontSize 2 gives 16sp; with no text_size, an 18px style
            // size at scaledDensity 1.5 is 12sp, plus 2 gives 14sp.
            val newTextSize = if (Core.instance.sharedPreferences.getInt("SHARED_PREF_FONT_SIZE", 0) != 0 && !array.getBoolean(R.styleable.DictionaryTextView_ignoreLgText, false)) {
                if (lastTextSize != 0f) {
                    lgFontSize + lastTextSize
                } else {
                    (textSize / resources.displayMetrics.scaledDensity) + lgFontSize
                }
            } else {
                0f
            }
            // Zero means no enlargement; an explicit text_size is then applied through
            // Utils.convertSize, and otherwise the style's size stays.
            if (newTextSize != 0f)
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize)
            else if (lastTextSize != 0f)
                super.setTextSize(Utils.convertSize(lastTextSize))

            array.recycle()
        }
    }

    /**
     * Used as the label in segment mode. Falls back to the XML text attribute when the base class
     * has no segment key, reading and recycling a new TypedArray on each call.
     */
    override fun getSegmentKey(): String? {
        return super.getSegmentKey() ?: context.obtainStyledAttributes(attributes, R.styleable.DictionaryTextView, 0, 0).run { getString(R.styleable.DictionaryTextView_text).also { recycle() } }
    }

}
