/*
 * Draws a day graph of lines and ranges, turns their values into screen positions and reports taps
 * on them. setData stores the inputs, and once the view has a size, placeItems writes pixel
 * positions into the points and ranges. onSizeChanged runs placeItems again, so the positions
 * follow the newest size. onDraw and itemAt read only those stored positions, so both depend on
 * placeItems having run. When a line is marked to animate, all lines are revealed from left to
 * right over one second by clipping the drawing.
 */
package com.evvolor.app.graph

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import com.evvolor.app.graph.models.GraphData
import com.evvolor.app.graph.models.OnGraphItemClickedListener
import com.evvolor.app.graph.models.OnLowestPointLocationDetected
import com.evvolor.app.graph.models.RangeData
import kotlin.math.abs

/**
 * A day graph: the lines of its GraphData over x values 0..span-1 and y values 0..maxY, the target
 * range as a band, ranges (with background, or as a marker line when they have none) and the y-axis
 * labels in the left 40dp. Touching a range or point reports it; after each layout the x of the
 * lowest point is reported.
 */
class CurveGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * All sizes are in pixels: the dp values times the screen density.
     */
    private val density = resources.displayMetrics.density
    private val axisWidth = 40 * density
    private val bottomPadding = 20 * density
    private val topPadding = 12 * density

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2 * density }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint = Paint().apply { color = Color.LTGRAY; strokeWidth = density }
    private val bandPaint = Paint().apply { color = Color.argb(30, 0, 160, 0) }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textSize = 11 * density }

    private var speedUnitIndex = 0
    /**
     * setData keeps this at 2 or more, because xOf divides by span - 1.
     */
    private var span = 1
    private var maxY = 1f
    private var targetRange: Pair<Int, Int>? = null
    private var ranges: List<RangeData> = emptyList()
    private var graphData: List<GraphData> = emptyList()
    private var lowestPointListener: OnLowestPointLocationDetected? = null
    private var itemClickedListener: OnGraphItemClickedListener? = null
    /**
     * The share of the plot width that lines are drawn in, from 0 to 1; at 1 everything shows.
     */
    private var revealFraction = 1f

    /**
     * Clears the data and ends any reveal, so the next draw shows only the grid and labels.
     */
    fun configure() {
        graphData = emptyList()
        ranges = emptyList()
        targetRange = null
        revealFraction = 1f
        invalidate()
    }

    fun setOnGraphItemClickedListener(listener: OnGraphItemClickedListener?) {
        itemClickedListener = listener
    }

    fun setData(
        speedUnitIndex: Int,
        span: Int,
        maxY: Float,
        targetRange: Pair<Int, Int>,
        ranges: List<RangeData>,
        listener: OnLowestPointLocationDetected?,
        vararg data: GraphData
    ) {
        this.speedUnitIndex = speedUnitIndex
        // For example, span 5 places x values 0..4 at equal steps across the plot and labels them
        // 00:00, 06:00, 12:00, 18:00 and 24:00.
        this.span = span.coerceAtLeast(2)
        this.maxY = maxY
        this.targetRange = targetRange
        // Only the lists are copied; the RangeData and point objects are shared, and placeItems
        // writes positions into them.
        this.ranges = ranges.toList()
        this.graphData = data.toList()
        this.lowestPointListener = listener
        // Before the first layout the width is 0, and onSizeChanged places the items later.
        if (width > 0 && height > 0) placeItems()
        // There is one fraction for the whole view, so if any line animates, every line is
        // revealed together.
        if (graphData.any { it.animateLine }) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 1000
                addUpdateListener { revealFraction = it.animatedValue as Float; invalidate() }
                start()
            }
        }
        invalidate()
    }

    /**
     * Example: width 1000px, axisWidth 120px (40dp at density 3) and span 5 map x value 2 to 120 +
     * 2 * 880 / 4 = 560.
     */
    private fun xOf(xValue: Float) = axisWidth + xValue * (width - axisWidth) / (span - 1)

    /**
     * Example at density 3: with maxY 200, height 600, topPadding 36 and bottomPadding 60, y value
     * 50 maps to 36 + 0.75 * 504 = 414. Values above maxY are pinned to the top line.
     */
    private fun yOf(yValue: Float) = topPadding + (1 - yValue.coerceAtMost(maxY) / maxY) * (height - topPadding - bottomPadding)

    /** Writes the screen positions into the points and ranges and reports the lowest point's x. */
    private fun placeItems() {
        graphData.flatMap { it.points }.forEach {
            it.x = xOf(it.xValue)
            it.y = yOf(it.yValue)
        }
        ranges.forEach {
            // Cut to whole pixels; itemAt compares touches against these stored values.
            it.xRealFromPosition = xOf(it.fromPosition).toInt()
            it.xRealToPosition = xOf(it.toPosition).toInt()
        }
        // Lowest means the smallest yValue, drawn nearest the bottom. On a tie the first point
        // wins, and nothing is reported when there are no points.
        graphData.flatMap { it.points }.minByOrNull { it.yValue }?.let { lowestPointListener?.onXLocationLocated(it.x) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) placeItems()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bottom = height - bottomPadding
        // The band is drawn first, so the grid, ranges and lines lie on top of it; its first and
        // second are y values that yOf turns into screen y.
        targetRange?.let { canvas.drawRect(axisWidth, yOf(it.first.toFloat()), width.toFloat(), yOf(it.second.toFloat()), bandPaint) }
        // Five grid lines at 0, 1/4, 1/2, 3/4 and all of maxY, each labelled with the value cut to
        // a whole number.
        for (i in 0..4) {
            val value = maxY * i / 4
            canvas.drawLine(axisWidth, yOf(value), width.toFloat(), yOf(value), gridPaint)
            canvas.drawText(value.toInt().toString(), 4 * density, yOf(value) + labelPaint.textSize / 3, labelPaint)
        }
        for (i in 0 until span) {
            // The hour uses integer division, so span 8 gives 00, 03, 06, 10 and so on. Each label
            // is shifted left by two text sizes to sit near its x.
            canvas.drawText("%02d:00".format(i * 24 / (span - 1)), xOf(i.toFloat()) - 2 * labelPaint.textSize, height - 4 * density, labelPaint)
        }
        ranges.forEach { range ->
            rangePaint.color = range.color
            // A range with a background fills its span; a range without one is a single line at
            // its start, and its end is not drawn. The alpha is set after the color because
            // setting the color also sets the alpha.
            if (range.isWithBG) {
                rangePaint.alpha = 80
                canvas.drawRect(range.xRealFromPosition.toFloat(), topPadding, range.xRealToPosition.toFloat(), bottom, rangePaint)
            } else {
                rangePaint.strokeWidth = 3 * density
                canvas.drawLine(range.xRealFromPosition.toFloat(), topPadding, range.xRealFromPosition.toFloat(), bottom, rangePaint)
            }
        }
        canvas.save()
        // Only the lines are clipped, from the left edge out to the revealed share of the width;
        // the band, grid and ranges are always drawn whole. save and restore keep the clip from
        // lasting beyond this step.
        canvas.clipRect(0f, 0f, axisWidth + (width - axisWidth) * revealFraction, height.toFloat())
        graphData.forEach { data -> drawLine(canvas, data) }
        canvas.restore()
    }

    private fun drawLine(canvas: Canvas, data: GraphData) {
        val points = data.points
        // A line with no points draws nothing.
        if (points.isEmpty()) return
        val path = Path().apply { moveTo(points[0].x, points[0].y) }
        for (i in 1 until points.size) {
            val previous = points[i - 1]
            val point = points[i]
            if (data.straightLine) {
                path.lineTo(point.x, point.y)
            } else {
                // Both control points sit halfway between the two x values, at the previous and
                // the current y, so the curve is flat at each point.
                val midX = (previous.x + point.x) / 2
                path.cubicTo(midX, previous.y, midX, point.y, point.x, point.y)
            }
        }
        linePaint.color = data.strokeColor
        canvas.drawPath(path, linePaint)
        pointPaint.color = data.pointColor
        // pointRadius is halved here, so it acts as a diameter when drawn, while itemAt uses the
        // full value as its hit radius.
        points.forEach { canvas.drawCircle(it.x, it.y, data.pointRadius / 2f, pointPaint) }
    }

    /** The range under the touch (with a touch slop for marker lines), else the nearest point. */
    fun itemAt(x: Float, y: Float): Any? {
        // Ranges are checked first, by x alone and in list order, so a touch anywhere in a range's
        // column returns that range even over a point.
        val slop = 12 * density
        ranges.firstOrNull { x >= it.xRealFromPosition - slop && x <= it.xRealToPosition + slop }?.let { return it }
        // A point counts when it lies within radius plus slop on both axes; among those, the one
        // closest in x wins.
        return graphData.flatMap { data -> data.points.map { it to data.pointRadius } }
            .filter { (point, radius) -> abs(point.x - x) <= radius + slop && abs(point.y - y) <= radius + slop }
            .minByOrNull { (point, _) -> abs(point.x - x) }?.first
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Claiming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        if (event.action == MotionEvent.ACTION_DOWN) return true
        if (event.action == MotionEvent.ACTION_UP) {
            itemAt(event.x, event.y)?.let { itemClickedListener?.onClicked(it) }
            // Runs after the item is reported, so click listeners and accessibility see the tap as
            // a click.
            performClick()
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()
}
