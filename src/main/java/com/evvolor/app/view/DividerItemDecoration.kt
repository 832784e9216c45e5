package com.evvolor.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R

/**
 * Draws the divider drawable under every row but the last, inset by padding pixels on both sides.
 */
class DividerItemDecoration @JvmOverloads constructor(
    context: Context?,
    private val padding: Int = 0,
    @DrawableRes drawableRes: Int = R.drawable.line_divider_p_1_2
) : RecyclerView.ItemDecoration() {
    private val divider: Drawable? = context?.let { ContextCompat.getDrawable(it, drawableRes) }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val left = parent.paddingLeft + padding
        val right = parent.width - parent.paddingRight - padding
        for (i in 0 until parent.childCount - 1) {
            val top = parent.getChildAt(i).bottom
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
