/*
 * Shows a loading dialog that has no title and can't be cancelled, with a dictionary message by
 * default. Each show() call inflates the layout, picks a transparent or white window background
 * and sets the message. showFull() switches to white first.
 */
package com.evvolor.app.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.evvolor.app.R
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

class EvvolorLoadingDialog(
    context: Context,
    private val message: String = Dictionary.get("Loading_sending_data")
) : Dialog(context, android.R.style.ThemeOverlay) {

    private var isTransparent: Boolean = true

    init {
        // Must run before setContentView, which happens in show(); requesting a window feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun show() {
        setContentView(R.layout.evvolor_loading_dialog)
        val background = if (isTransparent) Color.TRANSPARENT else Color.WHITE
        window?.setBackgroundDrawable(ColorDrawable(background))
        val dialogMessage = findViewById<DictionaryTextView>(R.id.messageTv)
        dialogMessage.text = message
        setCancelable(false)
        super.show()
    }

    fun showFull() {
        // Nothing resets the flag, so later show() calls on this dialog stay white.
        isTransparent = false
        show()
    }
}
