/*
 * An EditText whose hint comes from a dictionary key, set in XML or through setTextKey, with
 * "[...]" parameters resolved by ArgumentsReplacer. The same DictionaryTools flags swap the hint
 * for the localisation or segment key and recolour the field. Text size scaling follows the same
 * rules as DictionaryButton. setTextKey does not store its key, so getSegmentKey's fallback reads
 * only the XML hint attribute. Gaining focus moves the caret to the end of the text.
 */
package com.evvolor.core.dictionary

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_SP

import androidx.core.content.res.ResourcesCompat

import com.evvolor.core.Core
import com.evvolor.core.R
import com.evvolor.core.utils.Utils

import evvolor.com.widgets.EvvolorEditText

class DictionaryEditText : EvvolorEditText {

    /**
     * Kept so getSegmentKey can re-read the hint attribute after construction.
     */
    private var attributes: AttributeSet? = null

    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {
        this.attributes = attributes

        // In the layout editor or without XML attributes, the hint and text size are left as the
        // base class set them.
        if (isInEditMode || attributes == null) return
        val lgTextSize = Core.instance.lgFontSize

        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.DictionaryEditText, 0, 0)
        var hintKey = typedArray.getString(R.styleable.DictionaryEditText_hint)

        val fallback = typedArray.getString(R.styleable.DictionaryEditText_fallback)
        if (!TextUtils.isEmpty(hintKey)) {
            // The isEmpty check has already ruled out null, so !! cannot throw here. With no
            // fallback attribute, the key itself is passed as the fallback.
            val hint = Dictionary.get(hintKey!!, if (TextUtils.isEmpty(fallback)) hintKey else fallback)
            setHint(ArgumentsReplacer.replaceParameters("[", "]", hint).first)
        }
        // This runs after the dictionary hint, so debug mode replaces it. A black background marks
        // a key with an entry, and light red marks one without.
        if (DictionaryTools.isShowLocalizationKey == true) {
            setHint(hintKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, if (Dictionary.getOrNull(hintKey) != null) android.R.color.black else android.R.color.holo_red_light, null))
            setHintTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_orange_light, null))
        } else if (DictionaryTools.isShowSegmentKey == true) {
            setHint(segmentKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_green_light, null))
            setHintTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.black, null))
        }

        /* TextSize */
        val textSize = typedArray.getFloat(R.styleable.DictionaryEditText_text_size, 0f)
        // Scaling applies only when SHARED_PREF_FONT_SIZE is non-zero and ignoreLgText is false.
        // For example, text_size 12 with lgFontSize 2 gives 14sp.
        val newSize: Float = if (Core.instance.sharedPreferences.getInt("SHARED_PREF_FONT_SIZE", 0) != 0 && !typedArray.getBoolean(R.styleable.DictionaryEditText_ignoreLgText, false)) {
            if (textSize != 0f) {
                textSize + lgTextSize
            } else {
                (this.textSize / resources.displayMetrics.scaledDensity) + lgTextSize
            }
        } else {
            0f
        }

        // A result of 0 means no scaling. An explicit text_size then goes through
        // Utils.convertSize instead.
        if (newSize != 0f) {
            this.setTextSize(COMPLEX_UNIT_SP, newSize)
        } else {
            if (textSize != 0f) {
                this.textSize = Utils.convertSize(textSize)
            }
        }

        // Recycled only after its last read.
        typedArray.recycle()
    }

    /**
     * In segment mode the hint comes from getSegmentKey, not from this hintKey. An empty key
     * outside debug mode leaves the current hint unchanged.
     */
    fun setTextKey(hintKey: String, fallback: String? = null) {
        if (DictionaryTools.isShowLocalizationKey == true) {
            setHint(hintKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, if (Dictionary.getOrNull(hintKey) != null) android.R.color.black else android.R.color.holo_red_light, null))
            setHintTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_orange_light, null))
        } else if (DictionaryTools.isShowSegmentKey == true) {
            setHint(segmentKey)
            setBackgroundColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.holo_green_light, null))
            setHintTextColor(ResourcesCompat.getColor(Core.instance.context.resources, android.R.color.black, null))
        } else {
            if (!TextUtils.isEmpty(hintKey)) {
                val hint = Dictionary.get(hintKey, if (TextUtils.isEmpty(fallback)) hintKey else fallback)
                setHint(ArgumentsReplacer.replaceParameters("[", "]", hint).first)
            }
        }
    }

    override fun getSegmentKey(): String? {
        // Falls back to the XML hint attribute and recycles the temporary array.
        return super.getSegmentKey() ?: context.obtainStyledAttributes(attributes, R.styleable.DictionaryEditText, 0, 0).run { getString(R.styleable.DictionaryEditText_hint).also { recycle() } }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Only on gaining focus. Setting the selection is posted, so it runs after this focus
        // change has been handled. For example, "abc" gets its caret at 3.
        if (focused) {
            this.text?.let {
                post {
                    setSelection(it.length)
                }
            }
        }
        // The selection runnable is queued before super runs, but it executes only afterwards.
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }
}
