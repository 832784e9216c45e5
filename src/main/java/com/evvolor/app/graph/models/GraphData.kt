/*
 * A Builder collects a PointMap and the drawing options, and build() turns them into an immutable
 * GraphData. The points are read in ascending key order, and the stroke and point colour resource
 * ids become colour ints through the Builder's Context.
 */
package com.evvolor.app.graph.models

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * One line of a CurveGraphView: its points (in x order) and how they are drawn. Colours are
 * resolved from their resources when built.
 */
class GraphData private constructor(
    val points: List<GraphPoint>,
    @ColorInt val strokeColor: Int,
    val straightLine: Boolean,
    val animateLine: Boolean,
    @ColorInt val pointColor: Int,
    val pointRadius: Int
) {

    /**
     * The colour setters take resource ids, not colour ints. The defaults are black for both
     * colours, a curved line without animation, and a point radius of 0.
     */
    class Builder(private val context: Context) {
        private var pointMap = PointMap()
        private var strokeColor = android.R.color.black
        private var straightLine = false
        private var animateLine = false
        private var pointColor = android.R.color.black
        private var pointRadius = 0

        fun setPointMap(pointMap: PointMap) = apply { this.pointMap = pointMap }
        fun setGraphStroke(@ColorRes color: Int) = apply { strokeColor = color }
        fun setStraightLine(straight: Boolean) = apply { straightLine = straight }
        fun animateLine(animate: Boolean) = apply { animateLine = animate }
        fun setPointColor(@ColorRes color: Int) = apply { pointColor = color }
        fun setPointRadius(radius: Int) = apply { pointRadius = radius }

        /**
         * Sorting the keys orders the points, so keys 3, 1, 2 give the points stored under 1, 2,
         * 3. An empty PointMap gives no points. ContextCompat.getColor throws if a set id is not a
         * colour resource.
         */
        fun build() = GraphData(
            pointMap.pointMap.keys.sorted().map { pointMap.get(it) },
            ContextCompat.getColor(context, strokeColor),
            straightLine,
            animateLine,
            ContextCompat.getColor(context, pointColor),
            pointRadius
        )
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
