/*
 * getItemOffsets reserves the drawable's height below each row. onDraw paints the drawable in that
 * gap, from the left padding plus insetStart to the right padding edge.
 */
package com.evvolor.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R

/**
 * Draws the drawable under every row but the last, starting insetStart pixels in from the list's start.
 */
class DividerItemDecoration @JvmOverloads constructor(
    context: Context?,
    private val insetStart: Int = 0,
    @DrawableRes drawableRes: Int = R.drawable.line_divider_p_1_2
) : RecyclerView.ItemDecoration() {

    /**
     * The divider is null when no context is given; then rows get no offset and nothing is drawn.
     */
    private val divider: Drawable? = context?.let { ContextCompat.getDrawable(it, drawableRes) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row gets this space, the last one included, so the list ends with a gap of divider
        // height.
        outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val line = divider ?: return
        val left = parent.paddingLeft + insetStart
        val right = parent.width - parent.paddingRight
        // The loop stops one short of childCount, so the last attached child gets no line. With
        // zero or one children the loop does not run.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // Adding the bottom margin places the line below the child's margin: a bottom of 200
            // and a margin of 8 draw from y 208 to 208 plus the drawable height.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            line.setBounds(left, top, right, top + line.intrinsicHeight)
            line.draw(c)
        }
    }
}
