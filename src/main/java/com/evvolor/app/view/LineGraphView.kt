/*
 * A ConstraintLayout that plots one value per day as a line chart drawn into a bitmap set as its
 * foreground, over four horizontal dotted lines labelled with a computed scale. setGraphData
 * stores the days, rebuilds the labels and invisible tap views, computes the scale and line
 * positions, then selects a day once the view has been laid out. setTextAndGraphSelectedDay
 * restyles the day labels, publishes the day through LiveData and redraws; drawGraph plots the
 * points, moves the tap views onto them and shows a Balloon tip for the selected day. Tips are
 * added to greatGrandparentLayout, so no tip appears while that field is null, and mPreviousTip
 * tracks the latest one so each new tip replaces it.
 */
package com.evvolor.app.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import com.abbott.adc.freestyle.mfs.us.R
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowOrientationRules
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.databinding.LineGraphBinding
import com.evvolor.app.domains.activity.model.GraphProgress
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.bottomSheet.cmAndInch.getCmOrInchLabel
import com.evvolor.app.util.dp
import com.evvolor.app.util.dpToInt
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.getWeightLabel
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LineGraphView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private var minDistance = 0
    private val maxDistance = 175

    /**
     * Side length in pixels of each invisible tap view; displayTip also pads tips by this plus 30,
     * i.e. 150 px, to clear the tap view.
     */
    internal val HIDDEN_BUTTON_SIZE = 120

    /**
     * Inflated with attachToParent true, so the layout's views become children of this view.
     */
    private val _binding: LineGraphBinding =
        LineGraphBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Recycled and recreated at the view's current size on every drawGraph call.
     */
    private var bmp: Bitmap? = null
    private var shouldShowGoal = false

    /**
     * Assigned only in addDayButtons, which runs from setGraphData through resetGraph.
     */
    internal lateinit var graphDaysButtons: List<View>
    /**
     * Either [0] when no day has a positive value, or four values from bottom to top; entry i
     * belongs to dottedLines[i] and graphYValuesViews[i], and the goal may overwrite one entry.
     */
    private var graphYValues = mutableListOf<Int>()
    private var lastDayIndexSelected = 0
    /**
     * One entry per day, at most seven because each index is used on xAxisLabels; dailyProgress of
     * -1 marks a day with no reading.
     */
    internal var data = listOf<GraphProgress>()
    /**
     * Called with the day index when a day label or tap view is tapped and that day's value is
     * zero or more.
     */
    var daySelectedListener: ((Int) -> Unit)? = null
    private var dailyGoal = 0
    /**
     * Tips are added with CoordinatorLayout.LayoutParams carrying an anchor, so the anchoring
     * takes effect only when this layout is a CoordinatorLayout.
     */
    var greatGrandparentLayout: ViewGroup? = null
    /**
     * The tip view added last; it is removed when the next tip is added or hideTip runs.
     */
    internal var mPreviousTip: View? = null
    internal var mGraphType = GraphType.Weight

    /**
     * Index i labels data[i]; resetGraph hides all seven and setGraphData shows only those with
     * data.
     */
    private val xAxisLabels = listOf(
        _binding.firstWeekDay,
        _binding.secondWeekDay,
        _binding.thirdWeekDay,
        _binding.fourthWeekDay,
        _binding.fifthWeekDay,
        _binding.sixthWeekDay,
        _binding.seventhWeekDay
    )
    /**
     * Scale labels from bottom to top, matching graphYValues by index.
     */
    private val graphYValuesViews = listOf(
        _binding.firstValue,
        _binding.secondValue,
        _binding.thirdValue,
        _binding.fourthValue
    )
    private val dottedLines = listOf(
        _binding.firstDottedLine,
        _binding.secondDottedLine,
        _binding.thirdDottedLine,
        _binding.fourthDottedLine,
    )

    /**
     * Receives the selected day's value truncated to Int.
     */
    val columnSelectedWithValue = MutableLiveData<Int>()
    /**
     * Receives the selected day's date; resetGraph sets it to 0 until a day is selected.
     */
    val selectedDate = MutableLiveData<Long>()

    init {
        // Labels past data.size are hidden, so the data[index] lookup only runs for shown days.
        xAxisLabels.forEachIndexed { index, textView ->
            textView.setOnClickListener {
                Segment.reportButton("graph column clicked")
                if (data[index].dailyProgress >= 0) {
                    daySelectedListener?.invoke(index)
                }
            }
        }
    }

    /**
     * Builds the tip immediately once the tap view has a finished layout; otherwise it waits for
     * the view's next layout and runs the same steps with the data current at that time.
     */
    private fun displayTip(index: Int) {
        val graphDaysButton = graphDaysButtons[index]

        if (graphDaysButton.isLaidOut && !graphDaysButton.isLayoutRequested) {
            val left = index - 1
            val right = index + 1
            val value = data[index].dailyProgress
            val leftValue: Float? = if (left < 0) null else data[left].dailyProgress
            // With five or more days, a value of 70 and a neighbour of 73.5 gives 73.5 > 73, so
            // the tip goes below; a neighbour of exactly 73 keeps it above.
            val rightValue: Float? = if (right >= data.size) null else data[right].dailyProgress
            // Show the tip below the point when a neighbouring point is noticeably higher
            val showDown = data.size > 4 &&
                    ((leftValue != null && leftValue > value + 3) ||
                            (rightValue != null && rightValue > value + 3))

            // Days without a reading get no tip.
            if (value >= 0) {
                val builder = Balloon.Builder(context)
                builder.apply {
                    // Weight is rounded to whole numbers and waist to one decimal, each followed
                    // by its unit label.
                    if (mGraphType == GraphType.Weight) {
                        setText(roundString(value, 0) + " " + getWeightLabel())
                    } else {
                        setText(roundString(value, 1) + " " + getCmOrInchLabel())
                    }
                    setBackgroundColor(context.getColor(R.color.primary_3_4))
                    setArrowOrientation(
                        if (showDown) ArrowOrientation.TOP else ArrowOrientation.BOTTOM
                    )
                    setArrowOrientationRules(ArrowOrientationRules.ALIGN_FIXED)
                    setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
                    setPadding(10)
                    setTextSize(20F)
                    setTextColor(context.getColor(R.color.tov_text_color))
                    ResourcesCompat.getFont(context, R.font.bold)?.let {
                        setTextTypeface(it)
                    }
                    setCornerRadius(15F)
                    // Touches outside do not dismiss the tip; it goes away only when replaced,
                    // through hideTip or through resetGraph.
                    setDismissWhenTouchOutside(false)
                }
                val bubble =
                    builder.build()
                val anchor = graphDaysButtons[index]
                // The balloon is never shown as a popup; only its body view is taken below and
                // added to greatGrandparentLayout.
                bubble.initializeArrow(anchor)

                val contentView = bubble.bodyWindow.contentView
                // Pads the side facing the anchor by 150 px, e.g. bottom padding for a tip above
                // the point, so the bubble clears the tap view centred on the point.
                contentView.setPadding(
                    contentView.paddingStart,
                    contentView.paddingTop + (if (showDown) HIDDEN_BUTTON_SIZE + 30 else 0),
                    contentView.paddingEnd,
                    contentView.paddingBottom + (if (showDown) 0 else HIDDEN_BUTTON_SIZE + 30)
                )
                val params = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Anchored to the selected day's tap view, above it or below it and centred
                    // horizontally.
                    anchorId = anchor.id
                    anchorGravity =
                        (if (showDown) Gravity.BOTTOM else Gravity.TOP) or Gravity.CENTER_HORIZONTAL
                }

                // After a 10 ms wait on the main thread, adds the new tip before removing the
                // previous one, then records it for the next replacement.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(10)
                    greatGrandparentLayout?.addView(contentView, params)
                    mPreviousTip?.let { greatGrandparentLayout?.removeView(it) }
                    mPreviousTip = contentView
                }
            }
        } else {
            graphDaysButton.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    p4: Int,
                    p5: Int,
                    p6: Int,
                    p7: Int,
                    p8: Int
                ) {
                    // Removed first so that later layouts do not add further tips.
                    v.removeOnLayoutChangeListener(this)
                    val left = index - 1
                    val right = index + 1
                    // Reads data when the layout happens, not when displayTip was called.
                    val value = data[index].dailyProgress
                    val leftValue: Float? = if (left < 0) null else data[left].dailyProgress
                    val rightValue: Float? = if (right >= data.size) null else data[right].dailyProgress
                    val showDown = data.size > 4 &&
                            ((leftValue != null && leftValue > value + 3) ||
                                    (rightValue != null && rightValue > value + 3))

                    if (value >= 0) {
                        val builder = Balloon.Builder(context)
                        builder.apply {
                            if (mGraphType == GraphType.Weight) {
                                setText(roundString(value, 0) + " " + getWeightLabel())
                            } else {
                                setText(roundString(value, 1) + " " + getCmOrInchLabel())
                            }
                            setBackgroundColor(context.getColor(R.color.primary_3_4))
                            setArrowOrientation(
                                if (showDown) ArrowOrientation.TOP else ArrowOrientation.BOTTOM
                            )
                            setArrowOrientationRules(ArrowOrientationRules.ALIGN_FIXED)
                            setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
                            setPadding(10)
                            setTextSize(20f)
                            setTextColor(context.getColor(R.color.tov_text_color))
                            ResourcesCompat.getFont(context, R.font.bold)?.let {
                                setTextTypeface(it)
                            }
                            setCornerRadius(15f)
                            setDismissWhenTouchOutside(false)
                        }
                        val bubble =
                            builder.build()
                        val anchor = graphDaysButtons[index]
                        bubble.initializeArrow(anchor)

                        val contentView = bubble.bodyWindow.contentView
                        contentView.setPadding(
                            contentView.paddingStart,
                            contentView.paddingTop + if (showDown) HIDDEN_BUTTON_SIZE + 30 else 0,
                            contentView.paddingEnd,
                            contentView.paddingBottom + if (showDown) 0 else HIDDEN_BUTTON_SIZE + 30
                        )
                        val params = CoordinatorLayout.LayoutParams(
                            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                            CoordinatorLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            anchorId = anchor.id
                            anchorGravity =
                                (if (showDown) Gravity.BOTTOM else Gravity.TOP) or Gravity.CENTER_HORIZONTAL
                        }

                        CoroutineScope(Dispatchers.Main).launch {
                            delay(10)
                            greatGrandparentLayout?.addView(contentView, params)
                            mPreviousTip?.let { greatGrandparentLayout?.removeView(it) }
                            mPreviousTip = contentView
                        }
                    }
                }
            })
        }
    }

    /**
     * data must be assigned before resetGraph because addDayButtons creates one tap view per data
     * index; goal and showGoal must be set before calculateLinesPoints reads them.
     */
    fun setGraphData(
        data: List<GraphProgress>,
        goal: Int? = 0,
        todayIndex: Int? = null,
        showGoal: Boolean? = false,
        suffix: String? = "",
        halfSteps: Boolean = false
    ) {
        this.data = data
        resetGraph()
        data.forEachIndexed { index, graphProgress ->
            xAxisLabels[index].apply {
                text = graphProgress.weekDay
                show()
            }
        }
        // suffix is appended to every scale label; with no positive data only the bottom label
        // gets text.
        graphYValues = calculateGraphYValues(halfSteps)
        dailyGoal = goal ?: 0
        shouldShowGoal = showGoal ?: false
        graphYValues.forEachIndexed { index, i ->
            graphYValuesViews[index].text = "$i$suffix"
        }
        calculateLinesPoints()
        // A null todayIndex selects lastDayIndexSelected, which resetGraph has just set to the
        // last day with a reading.
        if (isLaidOut && !isLayoutRequested) {
            setTextAndGraphSelectedDay(todayIndex ?: lastDayIndexSelected)
        } else {
            // Before the first layout the view has no size to draw into, so selection waits for
            // one layout pass and the listener removes itself.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v?.removeOnLayoutChangeListener(this)
                    setTextAndGraphSelectedDay(todayIndex ?: lastDayIndexSelected)
                }
            })
        }
    }


    /**
     * Earlier tap views were given ids equal to their day index, so children with ids 0 to 6 are
     * removed before new ones are made.
     */
    private fun addDayButtons() {
        (0..6).forEach { id ->
            children.forEach {
                if (it.id == id) {
                    removeView(it)
                }
            }
        }

        // Ids 0 to n-1 let the next call find these views again.
        graphDaysButtons = data.indices.map { View(context).apply { id = it } }
        graphDaysButtons.forEachIndexed { index, view ->
            val params = LayoutParams(HIDDEN_BUTTON_SIZE, HIDDEN_BUTTON_SIZE)
            addView(view, params)
            view.setOnClickListener {
                if (data[index].dailyProgress >= 0) {
                    daySelectedListener?.invoke(index)
                }
            }
            // Set after setOnClickListener, which makes a view clickable;
            // moveHiddenButtonsToBehindCircle enables only the days that get a point.
            view.isClickable = false
        }
    }

    private fun resetGraph() {
        addDayButtons()
        // Picks the last day whose value is not -1, or 0 if there is none: [60, -1, 62, -1] gives
        // 2.
        this.lastDayIndexSelected = data.indexOfLast { it.dailyProgress != -1F }.takeIf { it != -1 } ?: 0
        selectedDate.value = 0L

        // Remove previous tips manually
        greatGrandparentLayout?.let { layout ->
            layout.children
                .filter { child -> child.id == R.id.balloon }
                .forEach { layout.removeView(it) }
        }


        // Every label returns to the plain style and is hidden; setGraphData shows the ones with
        // data.
        xAxisLabels.forEach { it.setTextAppearance(R.style.graphDays); it.hide() }

        graphYValues = mutableListOf()
        dailyGoal = 0
    }

    /**
     * Only positive values count; the largest is rounded up and the smallest down to multiples of
     * 10, or of 2 with halfSteps.
     */
    private fun calculateGraphYValues(halfSteps: Boolean): MutableList<Int> {
        val daysProgressFormatted = data.map { it.dailyProgress }.filter { it > 0 }.sorted()
        if (daysProgressFormatted.isEmpty())
            return mutableListOf(0)
        val max = daysProgressFormatted.last()
        val min = daysProgressFormatted.first()

        val divider = if (halfSteps) 2F else 10F

        // For values 63, 71.4 and 78 with divider 10, 78 % 10 = 8 gives 2 and highest 80, 63 % 10
        // = 3 gives lowest 60 and the midpoint is 70: [0, 60, 70, 80]. A maximum of exactly 80
        // gives |0 - 10| = 10, so highest becomes 90.
        val ceilingDifference = abs((max % divider) - divider)
        val flooringDifference = abs(min % divider)

        val highest = max + ceilingDifference
        val lowest = min - flooringDifference
        val diff = highest - lowest
        val midpoint = lowest + diff / 2

        // toInt truncates, so lowest 64 and highest 70 give midpoint 67.
        return mutableListOf(0, lowest.toInt(), midpoint.toInt(), highest.toInt())
    }

    private fun calculateLinesPoints() {
        dottedLines.forEachIndexed { index, view ->
            if (index != 0) {
                val params = view.layoutParams as MarginLayoutParams
                params.bottomMargin =
                    dp(index * ((maxDistance - minDistance) / (dottedLines.size - 1)))
                view.layoutParams = params
                view.isSelected = false
            }
        }

        // The goal needs the four-value scale; with [0] there is no line to move.
        if (shouldShowGoal && graphYValues.size > 1) {
            replaceGoalWithNearestLine()
        }
    }

    /**
     * calculateGoalLinePosition must run before graphYValues[it] is overwritten, since it measures
     * the shift from that line's value.
     */
    private fun replaceGoalWithNearestLine() {
        findNearestLineIndex(dailyGoal).also {
            graphYValuesViews[it].text = dailyGoal.toString()
            graphYValuesViews[it].setTextAppearance(R.style.graphBoldValue)
            calculateGoalLinePosition(it)
            graphYValues[it] = dailyGoal
            dottedLines[it].isSelected = true
        }
    }

    /**
     * Ties keep the lower index because the test is strict; the top line is used only for an exact
     * match and the zero line is never returned.
     */
    private fun findNearestLineIndex(value: Int): Int {
        var nearestLineIndex = 0
        var minDiff = abs(graphYValues[0] - value)

        graphYValues.forEachIndexed { index, i ->
            val diff = abs(i - value)
            if (diff < minDiff) {
                minDiff = diff
                nearestLineIndex = index
            }
        }

        if (nearestLineIndex == graphYValues.size - 1) {
            // With [0, 60, 70, 80], a goal of 78 lands on index 3 but is not equal to 80, so index
            // 2 is used; a goal of 80 stays on 3.
            nearestLineIndex = if (graphYValues[nearestLineIndex] == value) graphYValues.size - 1
            else graphYValues.size - 2
        }

        // A goal of 10 is nearest to the 0 line and moves up to index 1.
        if (nearestLineIndex == 0) nearestLineIndex = 1

        return nearestLineIndex
    }

    private fun getMultiplierSign(index: Int): Int {
        // Returns -1 when the goal is below the line's value, so the line moves down. It never
        // reads index + 1.
        return if (dailyGoal < graphYValues[index]) -1 else 1
    }

    /**
     * The top line has no line above it to measure against, so it is not moved when the goal is
     * exactly its value.
     */
    private fun calculateGoalLinePosition(index: Int) {
        if (index >= dottedLines.size - 1) return

        val lineLayoutParams = dottedLines[index].layoutParams as MarginLayoutParams

        lineLayoutParams.bottomMargin +=
            dp(getPositionRatioForIndexAndValue(index, dailyGoal.toFloat()).toInt()) *
                    getMultiplierSign(index)

        dottedLines[index].layoutParams = lineLayoutParams

        (graphYValuesViews[index].layoutParams as MarginLayoutParams).also { marginParam ->
            marginParam.bottomMargin =
                if (lineLayoutParams.bottomMargin < graphYValuesViews[0].height) graphYValuesViews[0].height
                else 0

            graphYValuesViews[index].layoutParams = marginParam
        }
    }

    /**
     * Pixel height of a point above the bottom edge: the margin of the highest line at or below
     * the value, plus its distance above that line, plus a fixed dp(29).
     */
    private fun calculateColumnHeight(yData: Float): Int {
        val index = findLineLocationIndexFromBottom(yData)
        val lineLayoutParams = dottedLines[index].layoutParams as MarginLayoutParams

        val height =
            if (index >= dottedLines.size - 1) getHeightForOverScaleValue(yData)
            else getPositionRatioForIndexAndValue(index, yData)

        return lineLayoutParams.bottomMargin + dp(height.toInt() + 29)
    }

    /**
     * The value's distance above line index, as a fraction of the value span up to the next line,
     * times the margin gap between those lines; index + 1 must be a valid dottedLines index.
     */
    private fun getPositionRatioForIndexAndValue(index: Int, value: Float): Double {
        val upperLineLayoutParams = dottedLines[index + 1].layoutParams as MarginLayoutParams
        val lowerLineLayoutParams = dottedLines[index].layoutParams as MarginLayoutParams

        return abs(value - graphYValues[index]).toDouble() /
                (graphYValues[(index + 1).coerceAtMost(graphYValues.size - 1)] -
                        graphYValues[index.coerceAtMost(graphYValues.size - 1)]) * dpToInt(
            (upperLineLayoutParams.bottomMargin - lowerLineLayoutParams.bottomMargin)
        )
    }

    /**
     * Above the top value the column rises dp(12) for every 40 units, so 100 over a top of 80
     * adds 6dp.
     */
    private fun getHeightForOverScaleValue(value: Float): Double =
        (abs(value - graphYValues.last()) / 40 * dp(12)).toDouble()

    /**
     * Returns the highest line whose value is at or below yData in an ascending scale, falling
     * back to 0 when none is.
     */
    private fun findLineLocationIndexFromBottom(yData: Float): Int =
        graphYValues.indexOfLast { yData >= it }.takeIf { it != -1 } ?: 0

    /**
     * Creates a bitmap of the view's current size, so width and height must be positive;
     * setTextAndGraphSelectedDay calls it only when height is above 0.
     */
    private fun drawGraph() {
        val orangePaint = Paint().apply {
            color = resources.getColor(R.color.color_primary)
            strokeWidth = 16f
        }
        val greyPaint = Paint(orangePaint).apply {
            strokeWidth = 11f
        }
        val selectedDayPaint = Paint().apply {
            color = resources.getColor(R.color.primary_3_4)
            strokeWidth = 20f
        }
        val whiteMiddlePaint = Paint().apply {
            color = resources.getColor(R.color.white)
            strokeWidth = 8f
        }
        val graphItems = mutableListOf<GraphItem?>()
        // The selected day is the one whose date equals selectedDate; when none matches, no day
        // gets the selected style.
        val activeIndex = selectedDate.value?.let { date ->
            data.indexOfFirst { it.date == date }
        } ?: 0
        bmp?.recycle()
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bmp!!).also { canvas ->
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            val currentDate = Date().time

            // Past days with no reading add nothing, so the points on either side are joined; days
            // at or after the current time add null, which ends the line.
            data.forEachIndexed { index, graphProgress ->
                if (graphProgress.date < currentDate) {
                    if (graphProgress.dailyProgress >= 0) {
                        xAxisLabels[index].also { textView ->
                            val dayCenterX =
                                textView.x + (textView.measuredWidth + textView.paddingRight + textView.paddingLeft) / 2

                            // Canvas y grows downwards, so the point's y is the view height minus
                            // the column height.
                            val value = height - calculateColumnHeight(graphProgress.dailyProgress)
                            // The selected day gets two entries at the same point, a larger circle
                            // and a smaller white one drawn over it.
                            if (activeIndex != index) {
                                graphItems.add(GraphItem(index, dayCenterX, value.toFloat(), orangePaint))
                            } else {
                                graphItems.add(GraphItem(index, dayCenterX, value.toFloat(), selectedDayPaint))
                                graphItems.add(GraphItem(index, dayCenterX, value.toFloat(), whiteMiddlePaint))
                            }
                        }
                    }
                } else {
                    graphItems.add(null)
                }
            }

            // Lines are drawn before the circles so the circles cover the line ends.
            graphItems.forEachIndexed { index, graphItem ->
                if (index != 0 && graphItem != null) {
                    graphItems[index - 1]?.let { prevItem ->
                        canvas.drawLine(prevItem.x, prevItem.y, graphItem.x, graphItem.y, greyPaint)
                    }
                }
            }

            graphItems.filterNotNull().forEach {
                // The paint's strokeWidth is used as the radius: 16 for normal points, 20 with an
                // 8 white centre for the selected one.
                canvas.drawCircle(it.x, it.y, it.paint.strokeWidth, it.paint)
                moveHiddenButtonsToBehindCircle(it)
            }
        }
        // As a foreground, the bitmap is drawn over the child views.
        foreground = BitmapDrawable(resources, bmp)

        if (emptyData())
            hideTip()
        else
            displayTip(activeIndex)

    }

    /**
     * Also true for an empty list.
     */
    private fun emptyData() = data.all { it.dailyProgress == -1F }

    private fun hideTip() {
        mPreviousTip?.let { greatGrandparentLayout?.removeView(it) }
    }

    private fun moveHiddenButtonsToBehindCircle(graphItem: GraphItem) {
        graphDaysButtons[graphItem.index].also {
            it.isClickable = true
            // Centres the tap view on the point, e.g. a point at x 300 puts the view's left edge
            // at 240.
            it.x = graphItem.x - HIDDEN_BUTTON_SIZE / 2
            it.y = graphItem.y - HIDDEN_BUTTON_SIZE / 2
        }
    }

    /**
     * Clamps only from above: index 9 with seven days selects 6.
     */
    fun setTextAndGraphSelectedDay(index: Int) {
        if (data.isEmpty()) {
            foreground = null
            hideTip()
            return
        }
        val selectedDayIndex = index.coerceAtMost(data.size - 1)

        xAxisLabels[lastDayIndexSelected].setTextAppearance(R.style.graphDays)
        // When no day has a reading, no label gets the selected style.
        if (data.any { it.dailyProgress != -1F })
            xAxisLabels[selectedDayIndex].setTextAppearance(R.style.graphBlueDaySemiBold)

        lastDayIndexSelected = selectedDayIndex

        columnSelectedWithValue.value = data[selectedDayIndex].dailyProgress.toInt()
        selectedDate.value = data[selectedDayIndex].date
        // Before layout the height is 0 and nothing is drawn; setGraphData defers selection until
        // after layout.
        if(height > 0) drawGraph()
    }

    fun setGraphType(graphType: GraphType) {
        mGraphType = graphType
    }

    /**
     * Chooses the tip's rounding and unit in displayTip.
     */
    enum class GraphType {
        Weight, Waist
    }

    /**
     * index names the day whose tap view is moved onto this point; x and y are canvas pixels.
     */
    data class GraphItem(val index: Int, val x: Float, val y: Float, val paint: Paint)

    companion object {
        class GraphDateRange(val start: Date, val end: Date)
    }
}
