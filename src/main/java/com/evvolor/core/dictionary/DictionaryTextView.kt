/*
 * A text view that shows dictionary text for a key, set either from XML attributes at construction
 * or later through setTextKey. Construction does the same steps as DictionaryRadioButton: lookup
 * with a fallback, ArgumentsReplacer, the debug key overrides, then font-size scaling. setTextKey
 * checks the debug modes first. Only when both are off does it translate the key and apply caller
 * replacements and a placeholder value before ArgumentsReplacer.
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
import com.evvolor.core.utils.replacePlaceHolder

import evvolor.com.widgets.EvvolorTextView

class DictionaryTextView @JvmOverloads constructor(context: Context, private val attributes: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle) : EvvolorTextView(context, attributes, defStyle) {

    init {
        // Views built in code skip all of this and only get text through setTextKey or the
        // inherited setters.
        if (!isInEditMode && attributes != null) {
            val lgFontSize = Core.instance.lgFontSize
            // Passing 0 for the default style means only the XML attributes and the theme supply
            // these values.
            val array = context.obtainStyledAttributes(attributes, R.styleable.DictionaryTextView, 0, 0)

            val key = array.getString(R.styleable.DictionaryTextView_text)
            val defaultText = array.getString(R.styleable.DictionaryTextView_fallback)
            if (!TextUtils.isEmpty(key)) {
                // An empty or missing fallback makes the key itself the default for the lookup.
                val text = Dictionary.get(key, if (TextUtils.isEmpty(defaultText)) key else defaultText)
                ArgumentsReplacer.replaceParameters("[", "]", text).let { super.setText(it.first) }
            }

            if (DictionaryTools.isShowLocalizationKey()) {
                super.setText(key)
                // Red flags a key with no dictionary entry, and black one that has an entry.
                setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, if (Dictionary.getOrNull(key) == null) android.R.color.holo_red_light else android.R.color.black, null))
                setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_orange_light, null))
            } else if (DictionaryTools.isShowSegmentKey()) {
                super.setText(segmentKey)
                setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_green_light, null))
                setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.black, null))
            }

            val lastTextSize = array.getFloat(R.styleable.DictionaryTextView_text_size, 0f)
            // Example: text_size 12 with lgFontSize 3 gives 15sp. Without text_size, the current
            // size in pixels is turned back into sp by dividing by scaledDensity before adding
            // lgFontSize.
            val newTextSize = if (Core.instance.sharedPreferences.getInt("SHARED_PREF_FONT_SIZE", 0) != 0 && !array.getBoolean(R.styleable.DictionaryTextView_ignoreLgText, false)) {
                if (lastTextSize != 0f) {
                    lgFontSize + lastTextSize
                } else {
                    (textSize / resources.displayMetrics.scaledDensity) + lgFontSize
                }
            } else {
                0f
            }
            // With no enlargement, only an explicit text_size is applied, converted by
            // Utils.convertSize.
            if (newTextSize != 0f)
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize)
            else if (lastTextSize != 0f)
                super.setTextSize(Utils.convertSize(lastTextSize))

            // Recycled only after every attribute has been read.
            array.recycle()
        }
    }

    /**
     * The debug modes take priority over everything, so replacement and value are ignored while
     * either one is on. With an empty key and a null value, nothing is set and the previous text
     * stays. With an empty key and a value, replacePlaceHolder is applied to the key string
     * itself, without a dictionary lookup.
     */
    fun setTextKey(textKey:String, value: String? = null, fallback: String? = null, replacement: Map<String, String>? = null) {
        if (DictionaryTools.isShowLocalizationKey()) {
            super.setText(textKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, if (Dictionary.getOrNull(textKey) == null) android.R.color.holo_red_light else android.R.color.black, null))
            setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_orange_light, null))
        } else if (DictionaryTools.isShowSegmentKey()) {
            super.setText(segmentKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_green_light, null))
            setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.black, null))
        } else if (!TextUtils.isEmpty(textKey)) {
            var text = Dictionary.get(textKey, if (TextUtils.isEmpty(fallback)) textKey else fallback)
            if (replacement != null) {
                // Each pair is a literal substring replacement applied in map iteration order, so
                // text produced by one pair can be matched by a later pair.
                replacement.forEach { (before, after) ->
                    text = text.replace(before, after)
                }
            }
            if (value != null) {
                // Runs after the map replacements and before ArgumentsReplacer, so the value is
                // placed into text that is already customised.
                text = text.replacePlaceHolder(value)
            }
            ArgumentsReplacer.replaceParameters("[", "]", text).let { super.setText(it.first) }
        } else if (value != null) {
            super.setText(textKey.replacePlaceHolder(value))
        }
    }

    /**
     * Needed when the base class has no segment key; the XML text attribute, read through a
     * TypedArray recycled on each call, then acts as the segment key.
     */
    override fun getSegmentKey(): String? {
        return super.getSegmentKey() ?: context.obtainStyledAttributes(attributes, R.styleable.DictionaryTextView, 0, 0).run { getString(R.styleable.DictionaryTextView_text).also { recycle() } }
    }

}
