/*
 * A single chart bar whose size the caller sets, with a goal-reached image whose size comes from
 * the bar width.
 */
package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id.imageGoalReachedColumn

class GraphColumnView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.graph_column_layout, this)
    }

    fun setColumnData(width: Int, height: Int, isGoalReached : Boolean) {
        val columnParams = layoutParams.apply {
            this.width = width
            this.height = height
        }

        // The image is a square inset by a seventh of the width: a width of 70 gives topMargin 10
        // and a 60 by 60 image. The cast requires the image's params to be ConstraintLayout
        // params.
        val imageParams = (findViewById<ImageView>(imageGoalReachedColumn).layoutParams as LayoutParams).apply {
            topMargin = width / 7
            this.width = width - topMargin
            this.height = this.width
        }

        // INVISIBLE rather than GONE keeps the column's slot in its row when the height is 0.
        this.visibility = if (height > 0) VISIBLE else INVISIBLE
        findViewById<ImageView>(imageGoalReachedColumn).visibility = if (isGoalReached) VISIBLE else INVISIBLE
        findViewById<ImageView>(imageGoalReachedColumn).layoutParams = imageParams
        // Reassigning the mutated params makes the view lay out again at the new size. The view
        // must already have layoutParams from a parent.
        layoutParams = columnParams
    }
}
