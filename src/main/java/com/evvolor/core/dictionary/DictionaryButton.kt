/*
 * A button whose label comes from a dictionary key, set in XML or through setTextKey, with "[...]"
 * parameters resolved by ArgumentsReplacer. Two DictionaryTools flags replace the label with the
 * localisation key or the segment key and recolour the button. The constructor also scales the
 * text when the font size preference is set. The saved AttributeSet lets getSegmentKey fall back
 * to the XML text key later.
 */
package com.evvolor.core.dictionary

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_SP

import androidx.core.content.res.ResourcesCompat

import com.evvolor.core.Core
import com.evvolor.core.R
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder

import evvolor.com.widgets.EvvolorButton

open class DictionaryButton : EvvolorButton {

    /**
     * Set from the XML text attribute or by setTextKey. It also serves as the segment default
     * name.
     */
    var textKey: String? = null
        private set
    /**
     * Kept so getSegmentKey can re-read the styleable after construction.
     */
    private var attributes: AttributeSet? = null

    @Suppress("WeakerAccess")
    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {
        this.attributes = attributes

        // In the layout editor or without XML attributes, no key, segment or size is set up, and
        // textKey stays null.
        if (isInEditMode || attributes == null) return
        val lgTextSize = Core.instance.lgFontSize

        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.DictionaryButton, 0, 0)
        textKey = typedArray.getString(R.styleable.DictionaryButton_text)
        // segment_name is read from a second styled array that is recycled at once. A missing
        // attribute gives "".
        this.segmentName = context.obtainStyledAttributes(attributes, R.styleable.EvvolorSegment, 0, 0).run { getString(R.styleable.EvvolorSegment_segment_name).also { recycle() } } ?: ""

        val fallback = typedArray.getString(R.styleable.DictionaryButton_fallback)
        if (!TextUtils.isEmpty(textKey)) {
            // With no fallback attribute, the key itself is passed as the fallback.
            val text = Dictionary.get(textKey as String, if (TextUtils.isEmpty(fallback)) textKey as String else fallback)
            setText(ArgumentsReplacer.replaceParameters("[", "]", text).first)
        }
        // This check runs after the dictionary text is set, so debug mode overrides it. A black
        // background marks a key that has a dictionary entry, and light red marks one that does
        // not.
        if (DictionaryTools.isShowLocalizationKey == true) {
            setText(textKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, if (Dictionary.getOrNull(textKey) != null) android.R.color.black else android.R.color.holo_red_light, null))
            setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_orange_light, null))
        } else if (DictionaryTools.isShowSegmentKey == true) {
            // segmentKey calls the getSegmentKey override below.
            setText(segmentKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_green_light, null))
            setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.black, null))
        }

        /* TextSize */
        val textSize = typedArray.getFloat(R.styleable.DictionaryButton_text_size, 0f)
        // Scaling applies only when SHARED_PREF_FONT_SIZE is non-zero and ignoreLgText is false.
        // For example, text_size 14 with lgFontSize 2 gives 16sp. Without text_size, a 42px size
        // at scaledDensity 3 gives 14 + 2 = 16sp.
        val newSize: Float = if (Core.instance.sharedPreferences.getInt("SHARED_PREF_FONT_SIZE", 0) != 0 && !typedArray.getBoolean(R.styleable.DictionaryButton_ignoreLgText, false)) {
            if (textSize != 0f) {
                textSize + lgTextSize
            } else {
                (this.textSize / resources.displayMetrics.scaledDensity) + lgTextSize
            }
        } else {
            0f
        }

        // A result of 0 means no scaling was done. In that case a text_size attribute goes through
        // Utils.convertSize and the textSize property instead.
        if (newSize != 0f) {
            this.setTextSize(COMPLEX_UNIT_SP, newSize)
        } else {
            if (textSize != 0f) {
                this.textSize = Utils.convertSize(textSize)
            }
        }

        // Recycled only after the last read, because a recycled TypedArray must not be read.
        typedArray.recycle()
    }

    /**
     * Debug flags take priority. Otherwise each paramsMap key is replaced literally and
     * case-sensitively, then the segment placeholder, then bracket parameters. For example, "COUNT
     * steps" with COUNT→"3" becomes "3 steps".
     */
    fun setTextKey(textKey: String,
                   segment: String? = null,
                   fallback: String?= null,
                   paramsMap: Map<String, String>? = null) {
        this.textKey = textKey

        if (DictionaryTools.isShowLocalizationKey == true) {
            setText(textKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, if (Dictionary.getOrNull(textKey) != null) android.R.color.black else android.R.color.holo_red_light, null))
            setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_orange_light, null))
        } else if (DictionaryTools.isShowSegmentKey == true) {
            setText(segmentKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_green_light, null))
            setTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.black, null))
        } else {
            if (!TextUtils.isEmpty(textKey)) {
                var text = Dictionary.get(textKey, if (TextUtils.isEmpty(fallback)) textKey else fallback)
                paramsMap?.forEach {
                    text = text.replace(it.key, it.value, false)
                }
                setText(ArgumentsReplacer.replaceParameters("[", "]", if (segment != null) text.replacePlaceHolder(segment) else text).first)
            } else if (segment != null) {
                setText(textKey.replacePlaceHolder(segment))
            }
        }
    }

    override fun getSegmentDefaultName(): String? {
        return textKey
    }

    override fun getSegmentKey(): String? {
        // Falls back to the XML text attribute from the saved AttributeSet and recycles the
        // temporary array.
        return super.getSegmentKey() ?: context.obtainStyledAttributes(attributes, R.styleable.DictionaryButton, 0, 0).run { getString(R.styleable.DictionaryButton_text).also { recycle() } }
    }
}
