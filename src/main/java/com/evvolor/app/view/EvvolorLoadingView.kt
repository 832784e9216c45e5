/*
 * An overlay view that inflates its layout into itself and starts hidden. show puts a message into
 * its text view and reveals it, and dismiss hides it again.
 */
package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id.text
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView

class EvvolorLoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val TAG: String
        get() = "EvvolorLoadingView"

    init {
        View.inflate(context, R.layout.evvolor_loading_view, this)
        AppUtils.hide(this)
    }

    fun show(s : CharSequence) {
        Log.i(TAG, "start show()")
        // The inflated layout must contain a view with this id; otherwise findViewById returns
        // null and this assignment throws.
        findViewById<DictionaryTextView>(text).text = s
        AppUtils.show(this)
        Log.i(TAG, "finish show()")
    }

    fun dismiss() {
        AppUtils.hide(this)
        Log.i(TAG, "finish dismiss()")
    }
}
