package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.abbott.adc.freestyle.mfs.us.R
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.databinding.WeeklyGraphBinding
import com.evvolor.app.domains.activity.model.GraphProgress
import com.evvolor.app.util.dp
import com.evvolor.app.util.dpToInt
import com.evvolor.app.util.getScreenWidth
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.iflet
import com.evvolor.logger.Logger

/**
 * Weekly graph with seven day columns drawn against five horizontal value lines.
 * The lines are spread evenly between minDistance and maxDistance; when a daily goal is set,
 * the line nearest to the goal is moved to the goal's position and labelled with it.
 * If all given line values are 0, the default values 0..40 are used.
 */
class WeeklyGraphView(context: Context, set: AttributeSet?) : ConstraintLayout(context, set) {

    private var _binding = WeeklyGraphBinding.inflate(LayoutInflater.from(context), this, true)
    private lateinit var weekDays: List<TextView>
    private lateinit var graphDaysButtons: List<View>
    private lateinit var graphColumns: List<GraphColumnView>
    private lateinit var graphValuesViews: List<TextView>
    private lateinit var dottedLines: List<View>
    private var graphValues = mutableListOf<Int>()
    private var data: List<GraphProgress> = listOf()

    /**
     * Minimum desired space between lines
     */
    private var minDistance = 0

    /**
     * Maximum desired space between lines - 175
     */
    private val maxDistance = 175

    private var dailyGoal = 0
    private var needExactGoal = false

    val columnSelectedWithValue = MutableLiveData<Int>()
    val selectedDate = MutableLiveData<Long>()
    private var lastDayIndexSelected: Int = 0

    init {
        weekDays = listOf(
            _binding.firstWeekDay, _binding.secondWeekDay, _binding.thirdWeekDay, _binding.fourthWeekDay,
            _binding.fifthWeekDay, _binding.sixthWeekDay, _binding.seventhWeekDay
        )
        graphDaysButtons = listOf(
            _binding.firstWeekDayBtn, _binding.secondWeekDayBtn, _binding.thirdWeekDayBtn,
            _binding.fourthWeekDayBtn, _binding.fifthWeekDayBtn, _binding.sixthWeekDayBtn,
            _binding.seventhWeekDayBtn
        )
        graphColumns = listOf(
            _binding.firstGraphCol, _binding.secondGraphCol, _binding.thirdGraphCol, _binding.fourthGraphCol,
            _binding.fifthGraphCol, _binding.sixthGraphCol, _binding.seventhGraphCol
        )
        graphValuesViews = listOf(
            _binding.firstValue, _binding.secondValue, _binding.thirdValue, _binding.fourthValue, _binding.fifthValue
        )
        dottedLines = listOf(
            _binding.firstDottedLine, _binding.secondDottedLine, _binding.thirdDottedLine,
            _binding.fourthDottedLine, _binding.fifthDottedLine
        )
        graphDaysButtons.forEachIndexed { index, view ->
            view.setOnClickListener {
                Segment.reportButton("graph week clicked")
                setTextAndGraphSelectedDay(index)
            }
        }
    }

    /**
     * Set the defined space between the lines
     */
    private fun calculateLinesPoints() {
        dottedLines.forEachIndexed { index, graphDottedLine ->
            if (index != 0 && index != dottedLines.size - 1) { // Ignore the first and last lines
                val columnLayoutParams = graphDottedLine.layoutParams as MarginLayoutParams
                columnLayoutParams.bottomMargin =
                    dp((index * ((maxDistance - minDistance) / (dottedLines.size - 1))))
                graphDottedLine.layoutParams = columnLayoutParams
                graphDottedLine.isSelected = false
            }
        }
        if (dailyGoal > 0) {
            replaceGoalWithNearestLine()
        }
    }

    /**
     * Replace the existing value with the goal, find nearest value owner and replace this position with the goal
     */
    private fun replaceGoalWithNearestLine() {
        val index = findNearestLineIndex(dailyGoal)
        graphValuesViews[index].text = dailyGoal.toString()
        graphValuesViews[index].setTextAppearance(R.style.graphBoldValue)
        // This must run before graphValues[index] is overwritten with the goal, because the offset
        // is measured from the line's old value; after the overwrite it would always be 0.
        calculateGoalLinePosition(index)
        graphValues[index] = dailyGoal // replace the value at this index with the daily goal
        dottedLines[index].isSelected = true
    }

    /**
     * Find the index of the line whose value in graphValues is closest to the given value
     */
    private fun findNearestLineIndex(value: Int): Int {
        var min = Math.abs(value - graphValues[0])
        // The comparison is strict, so on a tie the lower line wins.
        val closestLineIndex = graphValues.foldIndexed(0) { index, accIndex, i ->
            val current = Math.abs(i - value)
            if (current < min) {
                min = current
                index
            } else {
                accIndex
            }
        }

        //In case the nearest line is the top one, move it one line down unless it matches exactly so it wont override each other
        val lineIndex = if (closestLineIndex == graphValues.size - 1) {
            // If the goal exactly equals the top value, the top index is kept, and
            // calculateGoalLinePosition then returns early, so the top line is only relabelled and
            // never moved.
            if (graphValues[closestLineIndex] == value) graphValues.size - 1 else graphValues.size - 2
        } else {
            closestLineIndex
        }
        return if (lineIndex != 0) lineIndex else 1 // Not replace the bottom line (with 0)
    }

    /**
     * Find the desired line direction (+1 = same vector, north, -1 = south): south when the goal is below the line's value
     */
    private fun getMultiplierSign(index: Int): Int {
        return if (dailyGoal < graphValues[index]) -1 else 1
    }

    /**
     * Move the line at the given index to the screen position of the daily goal
     */
    private fun calculateGoalLinePosition(lineIndex: Int) {
        if (lineIndex >= dottedLines.size - 1) return // Not replacing the last row

        val lineMarginLayoutParams = dottedLines[lineIndex].layoutParams as MarginLayoutParams
        val positionFromFirstValue = getPositionRatioForIndexAndValue(lineIndex, dailyGoal)
        val isSouth = getMultiplierSign(lineIndex)
        // The offset is added to the evenly spaced margin set in calculateLinesPoints, not to a
        // fresh value.
        lineMarginLayoutParams.bottomMargin += dp(positionFromFirstValue.toInt()) * isSouth
        dottedLines[lineIndex].layoutParams = lineMarginLayoutParams

        // Adjusting values numbers to not overlap lines
        val valueLayoutParams = graphValuesViews[lineIndex].layoutParams as MarginLayoutParams
        valueLayoutParams.bottomMargin = iflet(
            lineMarginLayoutParams.bottomMargin < graphValuesViews[0].height,
            graphValuesViews[0].height
        ) ?: 0
        graphValuesViews[lineIndex].layoutParams = valueLayoutParams
    }

    /**
     * Calculate column height from bottom axis x to top axis y on screen (in pixels)
     * by finding the closest line index from bottom and ration between the heights of theses 2 lines
     */
    private fun calculateColumnHeight(weekDayValue: Int): Int {
        val lineIndex = findLineLocationIndexFromBottom(weekDayValue)
        val lineLayoutParams = dottedLines[lineIndex].layoutParams as MarginLayoutParams
        // Values at or above the top line grow by 12 dp per 40 units past the top value. For
        // example, with a top value of 40, a value of 80 gives 40 / 40 * 12 = 12 dp above the top
        // line.
        val position = if (lineIndex >= dottedLines.size - 1) {
            getHeightForOverScaleValue(weekDayValue)
        } else {
            getPositionRatioForIndexAndValue(lineIndex, weekDayValue)
        }
        return lineLayoutParams.bottomMargin + dp(position.toInt())
    }

    /**
     * Find distance Ratio by the sizes between two neighbouring lines
     * accoring to the table scaling of 5 numbers
     */
    private fun getPositionRatioForIndexAndValue(index: Int, value: Int): Double {
        val topLineLayoutParams = dottedLines[index + 1].layoutParams as MarginLayoutParams
        val bottomLineLayoutParams = dottedLines[index].layoutParams as MarginLayoutParams
        // This is the value gap between this line and the one above it; the result is that gap's
        // share of the on-screen distance, in dp.
        val multiplier = graphValues[index + 1] - graphValues[index]
        return ((Math.abs(value - graphValues[index])).toDouble() / multiplier) *
                dpToInt(topLineLayoutParams.bottomMargin - bottomLineLayoutParams.bottomMargin)
    }

    /**
     *  Find distance Ratio by the current over value max diff value
     *  -  5000(current value) - 1000(default graph rows) -> (4000/40 - 0..40 -> aug) * 12 (default diff between lines)
     */
    private fun getHeightForOverScaleValue(value: Int): Double {
        return (Math.abs(value - graphValues.last()).toDouble() / 40) * 12
    }

    /**
     * Find the index of the highest line whose value is not above the given value,
     * searching from the top line down; 0 if there is none
     */
    private fun findLineLocationIndexFromBottom(value: Int): Int {
        return graphValues.listIterator(graphValues.size).run {
            var lowerBoundIndex = -1
            while (hasPrevious()) {
                if (value >= previous()) {
                    // After previous(), nextIndex() is the index of the element just returned.
                    // Values below the bottom line fall through to 0.
                    lowerBoundIndex = nextIndex()
                    break
                }
            }
            if (lowerBoundIndex != -1) lowerBoundIndex else 0
        }
    }

    fun setGraphData(
        data: List<GraphProgress>,
        graphValues: List<Int>,
        dailyGoal: Int,
        selectedDayIndex: Int,
        needExactGoal: Boolean,
        graphDomainType: ActivityWeeklyGraphView.GraphDomainType
    ) {
        this.needExactGoal = needExactGoal
        this.data = data
        // An empty list also passes all { it == 0 }, so it gets the defaults 0..40. The list
        // otherwise needs exactly five entries, one per line, since the label and line lists are
        // fixed at five.
        this.graphValues =
            if (graphValues.all { it == 0 }) mutableListOf(0, 10, 20, 30, 40) else graphValues.toMutableList()
        this.dailyGoal = dailyGoal
        // Resetting every label's style here clears the bold styling left by an earlier goal
        // before the goal line is chosen again.
        this.graphValues.forEachIndexed { index, value ->
            graphValuesViews[index].text = value.toString()
            graphValuesViews[index].setTextAppearance(R.style.graphValues)
        }
        val graphColHalfWidth = (graphColumns.first().getScreenWidth() * 0.045).toInt()
        // This runs only after graphValues and dailyGoal hold the new data, since the goal
        // placement reads both.
        calculateLinesPoints()

        Logger.d("WeeklyGraphView", "Graph data")
        data.forEach { Logger.d("WeeklyGraphView", it.toString()) }

        // Each day is handled in its own try, so one failing day, such as more than seven entries,
        // is recorded without stopping the others.
        data.forEachIndexed { index, values ->
            try {
                val columnHeight = calculateColumnHeight(values.dailyProgress.toInt())
                // With needExactGoal a column is blue only when progress equals the goal exactly;
                // otherwise it is blue at or above the goal.
                val isBlue = if (needExactGoal) values.dailyProgress.compareTo(dailyGoal) == 0
                else values.dailyProgress >= dailyGoal
                graphColumns[index].setColumnData(graphColHalfWidth, columnHeight, isBlue)
                weekDays[index].text = values.weekDay
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                Logger.d("WeeklyGraphView", "User id: ${UserEvvolor.getInstance().id} ${e.message}")
                Logger.d("WeeklyGraphView", "Graph data after Exception catch")
                data.forEach { Logger.d("WeeklyGraphView", it.toString()) }
            }
        }

        // Keep the previously selected day unless no day is selected yet or the domain is meals
        if (selectedDate.value == null || graphDomainType == ActivityWeeklyGraphView.GraphDomainType.meals) {
            setTextAndGraphSelectedDay(selectedDayIndex)
        }
    }

    private fun setTextAndGraphSelectedDay(dayIndex: Int) {
        val day = data.getOrNull(dayIndex) ?: return
        // The previous selection is cleared first; lastDayIndexSelected starts at 0.
        weekDays[lastDayIndexSelected].setTextAppearance(R.style.graphDays)
        graphColumns[lastDayIndexSelected].isSelected = false
        weekDays[dayIndex].setTextAppearance(R.style.graphBlueDaySemiBold)
        graphColumns[dayIndex].isSelected = true
        lastDayIndexSelected = dayIndex
        // A day without an entry in data is not selected.
        columnSelectedWithValue.value = day.dailyProgress.toInt()
        selectedDate.value = day.date
    }
}
