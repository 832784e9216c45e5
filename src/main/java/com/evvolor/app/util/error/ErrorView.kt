/*
 * The view inflates view_error into itself once, at construction. setError then makes the view
 * visible, hides the loading block, shows the error block, fills in the type's badge and text, and
 * wires the retry button.
 */
package com.evvolor.app.util.error

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

/**
 * The error block of view_error as a screen-wide view: shows the type's badge and text, and retry calls back.
 */
class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_error, this)
    }

    fun setError(type: ErrorType, onRetry: () -> Unit) {
        AppUtils.show(this)
        AppUtils.hide(findViewById<ConstraintLayout>(R.id.loading))
        AppUtils.show(findViewById<ConstraintLayout>(R.id.error))
        // A type with no icon or text key leaves the current image and text untouched, so content
        // from an earlier call stays.
        type.icon?.let { findViewById<ImageView>(R.id.errorIcon).setImageResource(it) }
        type.textKey?.let { findViewById<DictionaryTextView>(R.id.errorText).setTextKey(it) }
        // Each call replaces the retry listener, so only the latest onRetry runs.
        findViewById<DictionaryButton>(R.id.retryButton).setOnClickListener { onRetry() }
    }
}
