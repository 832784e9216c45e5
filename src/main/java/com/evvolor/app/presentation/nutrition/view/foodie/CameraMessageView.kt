/*
 * Shows a camera overlay message whose text is set through dictionary keys, starting with the icon
 * visible and the loader hidden. showLoader swaps those two and sets the text, while setMessage
 * changes only the text.
 */
package com.evvolor.app.presentation.nutrition.view.foodie

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

/**
 * Camera overlay showing a dictionary message with either an icon or a loader.
 */
@StabilityInferred(parameters = 0)
class CameraMessageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_camera_message, this)
        findViewById<ProgressBar>(R.id.loader).hide()
        findViewById<EvvolorImageView>(R.id.icon).show()
    }

    /**
     * Leaves the loader and icon visibility as they were, so after showLoader the loader stays
     * visible.
     */
    fun setMessage(text: String) {
        findViewById<DictionaryTextView>(R.id.message).setTextKey(text)
    }

    /**
     * Nothing in this view hides the loader again, so the icon stays hidden until a new view is
     * created.
     */
    fun showLoader(text: String) {
        findViewById<ProgressBar>(R.id.loader).show()
        findViewById<DictionaryTextView>(R.id.message).setTextKey(text)
        findViewById<EvvolorImageView>(R.id.icon).hide()
    }

}
