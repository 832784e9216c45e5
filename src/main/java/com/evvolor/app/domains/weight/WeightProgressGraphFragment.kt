package com.evvolor.app.domains.weight

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.model.WeightGraphViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.DateUtils
import com.evvolor.app.view.LineGraphView
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.roundString
import com.evvolor.core.utils.Utils
import com.evvolor.weightlib.getWeightWithLabel
import com.evvolor.weightlib.isMetricUser
import kotlinx.android.synthetic.main.fragment_weight_progress_graph.*
import kotlin.math.roundToInt

class WeightProgressGraphFragment : Fragment(R.layout.fragment_weight_progress_graph) {
    /**
     * Internal weight graph view model
     */
    private lateinit var weightGraphViewModel: WeightGraphViewModel

    //
    // Override Functions
    //

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Show progress bar
        AppUtils.show(weightGraphPB)

        // Set graph type
        lineGraph.setGraphType(LineGraphView.GraphType.Weight)

        lineGraph.greatGrandparentLayout = v.findViewById<ViewGroup>(R.id.coordinatorLayoutWrapper)

        // Set up weight graph view model
        val gvmFactory = ViewModelProvider(parentFragment!!)
        // Scoped to the parent fragment so this graph shares one view model with it and its other
        // children. The `!!` throws if this fragment is not hosted inside another fragment.
        weightGraphViewModel = gvmFactory.get(WeightGraphViewModel::class.java)

        // Observe changes in graph data and update text accordingly
        weightGraphViewModel.graphDisplayData
                .observe(viewLifecycleOwner, Observer { graphData ->
                    graphData?.let {
                        // Set up graph
                        lineGraph.setGraphData(it)

                        // Set average
                        setAverageText()

                        // Keep an existing selection unless it points at the last day, otherwise reset it
                        val selIdx = weightGraphViewModel.selectedIndex.value
                        if (selIdx != null && selIdx != it.size - 1) {
                            // Entries with negative dailyProgress count as days without a
                            // weigh-in. -1 here means no day in range has one.
                            val latestIdxDate = it.indexOfLast { entry -> entry.dailyProgress >= 0f }
                            // True only when exactly one entry is not -1. For example, with [-1,
                            // -1, 72.4, -1], index 2 is the only entry.
                            val entryAmount = it.filter { entry -> entry.dailyProgress != -1f }.size == 1

                            // With a single weigh-in, the selection jumps to that day instead of
                            // keeping an index that may point at an empty day.
                            if (latestIdxDate != -1 && entryAmount) {
                                weightGraphViewModel.selectedIndex.apply { value = latestIdxDate }
                            } else {
                                // Re-emit current selection so observers refresh with the new data
                                weightGraphViewModel.selectedIndex.apply { value = selIdx }
                            }
                        } else {
                            // Reached when there is no selection yet or the last day is selected,
                            // so new data moves the selection to the view model's initial index.
                            weightGraphViewModel.setInitialIndex()
                        }

                        // Hide progress bar
                        AppUtils.hide(weightGraphPB)
                    }
                })

        // Observe changes to start and end dates if applicable & update text accordingly
        weightGraphViewModel.startEnd.observe(viewLifecycleOwner, Observer {
            // A null flag counts as false, so the date range is shown instead.
            if (weightGraphViewModel.isWeightHistoryGraph.value == true) {
                val weekStartDate = Utils.convertServerStringToDate(it.first)
                val isCurrentlySameWeek = DateUtils.isCurrentlySameWeekAsDate(weekStartDate)
                // A null period button is treated as not being Week.
                if (weightGraphViewModel.periodButton.value == WeightGraphViewModel.PeriodButton.Week && !isCurrentlySameWeek) {
                    // Show week average only when viewing a week other than the current calendar week
                    AppUtils.show(weightAverageText)
                    AppUtils.show(weightAverage)
                    AppUtils.hide(lineGraphHeaderData)
                } else {
                    // Hide week average when viewing current calendar week or times outside of 'Week' view
                    AppUtils.hide(weightAverageText)
                    AppUtils.hide(weightAverage)
                    AppUtils.show(lineGraphHeaderData)
                }
            } else {
                AppUtils.show(graphDates)
            }
        })

        weightGraphViewModel.startEndDate.observe(viewLifecycleOwner, Observer {
            // Both ends are required. Otherwise the previously shown range stays on screen.
            if (it.first != null && it.second != null) {
                val start = Utils.convertServerStringToDate(it.first)
                val end = Utils.convertServerStringToDate(it.second)

                graphDates.text = "${Utils.formatPrettyDate(start)} - ${Utils.formatPrettyDate(end)}"
            }
        })

        // Set callback to graph, that gets triggered on selected day updated
        lineGraph.daySelectedListener = { entryIndex -> weightGraphViewModel.selectedIndex.value = entryIndex }
    }

    private fun setAverageText() {
        val weekAverage = weightGraphViewModel.getWeeklyAverage()
        // The size and bold spans cover only the text before the first space, which is the numeric
        // part of the label.
        SpannableString(getWeightWithLabel(weekAverage, precision = 1, convertToMetric = false)).let { span ->
            // Find first whitespace in string
            val idx = span.indexOf(" ")

            // Make weight value bold and change its font size
            span.setSpan(RelativeSizeSpan(1.6f), 0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(
                CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.bold)),
                0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Set weight average label span text
            weightAverage.text = span
        }
    }

    override fun onResume() {
        super.onResume()

        // Observe changes in selected day
        weightGraphViewModel.selectedIndex.removeObservers(viewLifecycleOwner)
        weightGraphViewModel.selectedIndex.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Force selected index to stay within bounds of graph data
                val selDay = it.coerceAtMost((weightGraphViewModel.graphDisplayData.value?.size
                        ?: 1) - 1)

                if (selDay >= 0) {
                    lineGraph.setTextAndGraphSelectedDay(selDay)

                    // Set day specific from previous text
                    setFromPreviousText(selDay)
                }

                // Set day specific from initial text
                setFromInitialText(selDay)
            }
        })
    }

    //
    // Private Functions
    //

    /**
     * Updates and sets from initial text on screen
     *
     * @param selDay Selected index in graph data
     */
    private fun setFromInitialText(selDay: Int) {
        // Update day specific 'From initial' text
        weightGraphViewModel.getFromInitial(selDay).let { (amount, percent) ->
            // Update 'From initial' arrow indicator
            val isAmountNull = percent == null
            // A negative change means weight went down and gets the green arrow. Zero shows the
            // no-change icon, and an increase shows the grey up arrow.
            val arrowDrawable = when {
                isAmountNull -> R.drawable.ic_ellipse_grey
                percent!! < 0f -> R.drawable.ic_med_green_arrow_down
                percent == 0f -> R.drawable.ic_med_no_change_icon
                else -> R.drawable.ic_med_grey_arrow_up
            }
            fromInitialIndicator.setImageResource(arrowDrawable)

            // Update 'From initial' percent
            val percentString = when {
                percent == null -> null
                else -> Math.abs(percent).roundString()
            }
            // The sign is dropped because direction is conveyed by the arrow and colour.
            fromInitialPercent.text = if (isAmountNull) "-" else "$percentString%"

            // Update 'From initial' text colour based on value
            fromInitialPercent.setTextColor(requireContext().getColor(
                when {
                    // Only a decrease is coloured valid. Zero and increases share the neutral
                    // grey.
                    isAmountNull -> R.color.icon_grey_0_6a
                    percent!! < 0f -> R.color.valid
                    else -> R.color.icon_grey_0_6a
                }
            ))

            // Update 'From initial' text
            fromInitialText.text = "${Dictionary.get("Weight_from_inital")} ${
            Dictionary.get(iflet(isMetricUser(), "Weight_inital_kg") ?: "Weight_inital_lbs")
                    .replacePlaceHolder(amount.toInt().toString())}"
        }
    }

    /**
     * Updates and sets from previous text on screen
     *
     * @param selDay Selected index in graph data
     */
    private fun setFromPreviousText(selDay: Int) {
        // Update day specific 'From previous' percent change
        weightGraphViewModel.getFromPrevious(selDay).let {
            val isNull = it == null
            // The arrow rules match 'from initial': null shows the ellipse, negative shows the
            // green arrow down, zero shows no change, and anything else shows the grey arrow up.
            val arrowDrawable = when {
                isNull -> R.drawable.ic_ellipse_grey
                it!! < 0f -> R.drawable.ic_med_green_arrow_down
                it == 0f -> R.drawable.ic_med_no_change_icon
                else -> R.drawable.ic_med_grey_arrow_up
            }

            // Update 'From previous' arrow indicator
            fromLastIndicator.setImageResource(arrowDrawable)

            // Update 'From previous' percent
            val percentString = when {
                isNull -> null
                // Changes of 100% or more are shown as whole numbers, so 150.4 becomes "150%".
                // Smaller values go through roundString.
                Math.abs(it!!) >= 100f -> Math.abs(it).roundToInt()
                else -> Math.abs(it).roundString()
            }
            fromLastPercent.text = if (isNull) "-" else "$percentString%"

            // Update 'From previous' text colour based on value
            fromLastPercent.setTextColor(requireContext().getColor(
                when {
                    isNull -> R.color.icon_grey_0_6a
                    // As with 'from initial', only a decrease gets the valid colour.
                    it!! < 0f -> R.color.valid
                    else -> R.color.icon_grey_0_6a
                }
            ))
        }
    }
}
