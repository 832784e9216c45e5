/*
 * A compound view that inflates a weekly graph and shows header texts for the day that is
 * currently selected. setGraphView stores the daily goal and the domain type, fills the headers
 * for the starting day, and then passes the data on to the inner graph. While the view is attached
 * to a window, an observer on the graph's columnSelectedWithValue redraws the headers each time a
 * column is picked, and it is removed again on detach. The activity type shows minutes done and
 * minutes left against the goal, while the meals type shows a count and hides the goal parts.
 */
package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evvolor.app.databinding.ActivityWeeklyGraphViewBinding
import com.evvolor.app.domains.activity.model.GraphProgress

class ActivityWeeklyGraphView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * A goal of zero is treated as no goal, which hides both the completed icon and the
     * minutes-left text.
     */
    private var dailyGoalValue: Int = 0
    var graphDomainTypeValue = GraphDomainType.activity

    private val _binding: ActivityWeeklyGraphViewBinding =
        ActivityWeeklyGraphViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The observer is kept in a field so that the same instance can be removed in
     * onDetachedFromWindow.
     */
    private val graphObserver: Observer<Int> = object : Observer<Int> {
        override fun onChanged(minutes: Int) {
            setGraphHeaders(minutes)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever is not tied to a lifecycle, so it has to be paired with removeObserver on
        // detach or the LiveData keeps a reference to this view.
        _binding.weeklyGraph.columnSelectedWithValue.observeForever(graphObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        _binding.weeklyGraph.columnSelectedWithValue.removeObserver(graphObserver)
    }

    fun setGraphView(data: List<GraphProgress>,
                     graphValues: List<Int>,
                     dailyGoalValue: Int,
                     selectedPosition: Int,
                     requestSelected: Boolean = false,
                     graphDomainType:GraphDomainType = GraphDomainType.activity) {
        this.dailyGoalValue = dailyGoalValue
        graphDomainTypeValue = graphDomainType
        // Keeps the index within the list, for example 9 with 7 items becomes 6; only the header
        // uses the clamped index, while the raw selectedPosition goes to setGraphData.
        val dataItemPosition = selectedPosition.coerceAtMost(data.size - 1)
        val initialMinutes = data[dataItemPosition].dailyProgress.toInt()
        // The goal and the domain type must be assigned before this call, because setGraphHeaders
        // reads both of them.
        setGraphHeaders(initialMinutes)
        _binding.weeklyGraph.setGraphData(data, graphValues, dailyGoalValue, selectedPosition, requestSelected, graphDomainType)
    }

    fun getObserveDayGraphSelected(): MutableLiveData<Long> = _binding.weeklyGraph.selectedDate

    enum class GraphDomainType {
        activity,
        meals
    }


    private fun setGraphHeaders(minutes: Int) {
        val minutesString = minutes.toString()
        if (graphDomainTypeValue == GraphDomainType.activity) {
            _binding.titleTotalMinutes.setTextKey("Activity_minutes_performed", minutesString)
            // With a goal of 30, the icon shows from 30 minutes upward; with a goal of 0, it never
            // shows.
            _binding.completedIcon.isVisible = minutes >= dailyGoalValue && dailyGoalValue != 0
            val minutesLeft = dailyGoalValue - minutes
            val minutesLeftString = minutesLeft.toString()
            // For 20 minutes against a goal of 30 this gives 10 and the minutes-left key; for 40
            // minutes it gives -10, and the no-minutes-left key still receives "-10".
            val stringKey = if (minutesLeft > 0) "Activity_minutes_left" else "Activity_no_minutes_left"
            _binding.minutesLeft.setTextKey(stringKey, minutesLeftString)
            _binding.minutesLeft.isInvisible = dailyGoalValue == 0
        } else {
            _binding.titleDailyProgress.setTextKey("Daily_meals_graph_header", null, "Daily Meals")
            _binding.titleTotalMinutes.setTextKey("Daily_meals_graph_count", minutesString, "[count] meals")
            _binding.completedIcon.isVisible = false
            _binding.minutesLeft.isVisible = false
        }
    }
}
