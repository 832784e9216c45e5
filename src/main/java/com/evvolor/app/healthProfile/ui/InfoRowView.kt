/*
 * Builds a row view by inflating one of two layouts into itself, picked by an orientation
 * attribute, and then fills its title, subtitle and icon children from XML attributes. The init
 * block reads the attributes once, at construction. The public setters later change the same
 * children by looking them up by id, so they rely on the inflated layout containing title,
 * subtitle and icon ids.
 */
package com.evvolor.app.healthProfile.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.widget.TextViewCompat

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.DictionaryTextView

import evvolor.com.widgets.EvvolorImageView

@StabilityInferred(parameters = 0)
class InfoRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, com.evvolor.app.R.styleable.InfoRowView, defStyleAttr, 0)
            // Styleable indices: 0 orientation, 1 image, 2 subtitle appearance, 3 title appearance, 4 subtitle key, 5 title
            val orientation = typedArray.getInt(0, 0)

            // Orientation 1 picks the vertical layout. 0 (the default when the attribute is
            // absent) and any other value pick the horizontal one.
            if (orientation == 1) {
                inflate(context, R.layout.info_item_vertical, this)
            } else {
                inflate(context, R.layout.info_item_horizontal, this)

            }


            // Title and subtitle attributes are passed to setTextKey as dictionary keys, not
            // literal text. An absent attribute leaves the layout's own text.
            val title = typedArray.getString(5)
            if (title != null) {
                findViewById<DictionaryTextView>(com.evvolor.app.R.id.title).setTextKey(title)
            }
            val subtitleKey = typedArray.getString(4)
            if (subtitleKey != null) {
                findViewById<DictionaryTextView>(com.evvolor.app.R.id.subtitle).setTextKey(subtitleKey)
            }


            // -1 is the fallback meaning no resource was given, so the layout's own text
            // appearance and icon are kept.
            val titleAppearance = typedArray.getResourceId(3, -1)
            if (titleAppearance != -1) {
                TextViewCompat.setTextAppearance(findViewById<DictionaryTextView>(com.evvolor.app.R.id.title), titleAppearance)
            }
            val subtitleAppearance = typedArray.getResourceId(2, -1)
            if (subtitleAppearance != -1) {
                TextViewCompat.setTextAppearance(findViewById<DictionaryTextView>(com.evvolor.app.R.id.subtitle), subtitleAppearance)
            }

            val res = typedArray.getResourceId(1, -1)
            if (res != -1) {
                setImage(res)
            }
            // Recycling hands the TypedArray back, so every attribute read must come before this
            // call.
            typedArray.recycle()

        }
    }



    fun setImage(resId: Int) {
        findViewById<EvvolorImageView>(com.evvolor.app.R.id.icon).setImageResource(resId)
    }

    /**
     * Unlike the title attribute in init, this sets literal text rather than a dictionary key.
     */
    fun setTitle(vTitle: String) {
        findViewById<DictionaryTextView>(com.evvolor.app.R.id.title).text = vTitle
    }

    fun setSubtitleKey(vSubtitle: String){
        val subtitle = findViewById<DictionaryTextView>(com.evvolor.app.R.id.subtitle)
        subtitle.setTextKey(vSubtitle)

    }

    // Forces right-to-left text direction on the subtitle
    fun forceRTL(){
        val subtitle = findViewById<DictionaryTextView>(com.evvolor.app.R.id.subtitle)
        subtitle.textDirection = View.TEXT_DIRECTION_RTL

    }
}
