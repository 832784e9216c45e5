/*
 * A placeholder view that inflates a shimmer layout and immediately starts an endless horizontal
 * slide on its shimmer child.
 */
package com.evvolor.app.educational.content.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import com.abbott.adc.freestyle.mfs.us.R
import kotlinx.android.synthetic.main.ed_content_shimmer_view.view.*
import evvolor.com.widgets.R.styleable

internal class ShimmerView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var segmentKey: String? = null

    init {
        inflate(context, R.layout.ed_content_shimmer_view, this)
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, styleable.EvvolorSegment, defStyleAttr, 0)
            val segment = ta.getString(0)
            if (!segment.isNullOrEmpty()) {
                segmentKey = segment
            }
            ta.recycle()
        }
        // Moves the child along x from 380 pixels left of its position to 380 pixels right, with
        // no vertical motion. Each pass takes 1500 ms and repeats forever, restarting from the
        // left under the default restart repeat mode.
        val anim = TranslateAnimation(-380f, 380f, 0f, 0f)
        anim.duration = 1500
        anim.repeatCount = Animation.INFINITE
        shimmer.startAnimation(anim)
    }
}
