/*
 * A button that swaps its label for a spinning progress icon while loading and puts the label back
 * afterwards. Every assignment to isLoading runs updateState. Setting it true saves the text, pins
 * the current size and installs the tinted drawable; setting it false removes the icon and
 * restores the saved text.
 */
package com.evvolor.app.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.utils.Utils

class LoadingButton(context: Context, attrs: AttributeSet?) : DictionaryButton(context, attrs) {

    private var progressBarDrawable: Drawable? = null
    var isLoading: Boolean = false
        set(value) {
            field = value
            updateState()
        }

    private var originalText: CharSequence? = null

    init {
        setupProgressBar()
    }

    private fun setupProgressBar() {
        val progressBar = ProgressBar(context).apply {
            isIndeterminate = true
            visibility = INVISIBLE
        }
        // Only the drawable of a throwaway ProgressBar is kept. mutate stops the tint set later
        // from reaching other users of that drawable.
        progressBarDrawable = progressBar.indeterminateDrawable.mutate()
    }

    private fun updateState() {
        if (isLoading) {
            val currentWidth = width
            val currentHeight = height
            // The text is saved only when nothing is saved yet, so setting isLoading true twice
            // does not overwrite the label with the empty string.
            if (originalText == null) originalText = text

            this.text = ""

            // The size is pinned so that clearing the text does not shrink the button while it
            // loads. Before the first layout, width and height are 0, so the button would be
            // pinned at zero size.
            this.layoutParams = layoutParams.apply {
                width = currentWidth
                height = currentHeight
            }

            this.icon = progressBarDrawable
            this.iconGravity = ICON_GRAVITY_TEXT_START
            this.iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_3_4))
            this.iconSize = Utils.dpToPx(context, 30f).toInt()

            (progressBarDrawable as? Animatable)?.start()
        } else {
            this.icon = null
            // Restores the text saved on the last switch to loading. If there is no saved text,
            // the current text is kept.
            originalText?.let { this.text = it }
            // Clearing the saved text lets the next switch to loading save the current label
            // afresh.
            originalText = null
        }
    }
}
