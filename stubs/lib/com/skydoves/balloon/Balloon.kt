// Stand-in for com.skydoves:balloon (not served): a tooltip popup with the members the app calls.
package com.skydoves.balloon

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class Balloon private constructor(private val builder: Builder) : DefaultLifecycleObserver {
    private val popup = PopupWindow(TextView(builder.context).apply {
        text = builder.text
        builder.textColor?.let { setTextColor(it) }
        setPadding(builder.padding, builder.padding, builder.padding, builder.padding)
    }, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        isOutsideTouchable = builder.dismissWhenTouchOutside
    }

    val isShowing: Boolean get() = popup.isShowing

    init {
        if (builder.dismissWhenLifecycleOnPause) (builder.context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    fun showAtCenter(anchor: View) {
        anchor.post { if (anchor.isAttachedToWindow) popup.showAtLocation(anchor, Gravity.CENTER, 0, 0) }
    }

    fun dismiss() = popup.dismiss()

    override fun onPause(owner: LifecycleOwner) = dismiss()

    class Builder(val context: Context) {
        internal var text: CharSequence = ""
        internal var textColor: Int? = null
        internal var padding = 0
        internal var dismissWhenTouchOutside = true
        internal var dismissWhenLifecycleOnPause = false

        fun setText(value: CharSequence) = apply { text = value }
        fun setTextColor(value: Int) = apply { textColor = value }
        fun setPadding(value: Int) = apply { padding = (value * context.resources.displayMetrics.density).toInt() }
        fun setDismissWhenTouchOutside(value: Boolean) = apply { dismissWhenTouchOutside = value }
        fun setDismissWhenLifecycleOnPause(value: Boolean) = apply { dismissWhenLifecycleOnPause = value }
        fun build() = Balloon(this)
    }
}
