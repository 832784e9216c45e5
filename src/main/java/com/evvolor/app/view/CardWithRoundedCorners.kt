/*
 * A LinearLayout that inflates a card layout and fills its image, title, description and button
 * from XML attributes, hiding each part whose attribute is absent. The init block reads the styled
 * attributes into typedArray, runs the four init steps in turn and then recycles the array. Click
 * listeners set on the card are passed on to its button.
 */
package com.evvolor.app.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.R.styleable
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

import evvolor.com.widgets.EvvolorImageView

class CardWithRoundedCorners @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Valid only during init; after recycle at the end of init it must not be read again.
     */
    private var typedArray: TypedArray? = null

    init {
        View.inflate(
            context,
            R.layout.view_card_with_rounded_corners,
            this
        )
        // Styleable indices: 0 button, 1 description, 2 image, 3 title
        typedArray = context.obtainStyledAttributes(
            attrs,
            styleable.CardWithRoundedCorners
        )
        // All four steps read typedArray, so they must run before the recycle call below.
        initImage()
        initTitle()
        initDescription()
        initButton()
        typedArray?.recycle()
    }

    private fun initImage() {
        // Index 2 is the image attribute; when the attribute is missing, the image view is hidden
        // through AppUtils.hide.
        val image = typedArray?.getDrawable(2)
        image?.let {
            findViewById<EvvolorImageView>(EvvolorId.cardWithRoundedCornersImage).setImageDrawable(it)
        } ?: run {
            AppUtils.hide(findViewById<EvvolorImageView>(EvvolorId.cardWithRoundedCornersImage))
        }
    }

    private fun initTitle() {
        val title = typedArray?.getText(3)
        title?.let {
            // The attribute text is passed to setTextKey as a dictionary key, not shown as it
            // stands.
            findViewById<DictionaryTextView>(EvvolorId.cardWithRoundedCornersTitle).setTextKey(it.toString())
        } ?: run {
            AppUtils.hide(findViewById<DictionaryTextView>(EvvolorId.cardWithRoundedCornersTitle))
        }
    }

    private fun initDescription() {
        val description = typedArray?.getText(1)
        description?.let {
            findViewById<DictionaryTextView>(EvvolorId.cardWithRoundedCornersDescription).setTextKey(it.toString())
        } ?: run {
            AppUtils.hide(findViewById<DictionaryTextView>(EvvolorId.cardWithRoundedCornersDescription))
        }
    }

    private fun initButton() {
        val button = typedArray?.getText(0)
        button?.let {
            findViewById<DictionaryButton>(EvvolorId.cardWithRoundedCornersButton).setTextKey(it.toString())
        } ?: run {
            AppUtils.hide(findViewById<DictionaryButton>(EvvolorId.cardWithRoundedCornersButton))
        }
    }

    /**
     * Super is not called, so the listener goes to the button only and taps elsewhere on the card
     * do not reach it; this holds even when the button was hidden.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<DictionaryButton>(EvvolorId.cardWithRoundedCornersButton)
            .setOnClickListener(l)
    }
}
