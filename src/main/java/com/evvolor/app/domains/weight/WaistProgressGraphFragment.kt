/*
 * Shows a waist-circumference line graph with its date range and, for the day picked on the graph,
 * the change from the previous entry and from the initial entry. The view model feeds graph data,
 * a start/end date pair and a selected index through LiveData. Taps on the graph write the index
 * back into the view model. The selected-index observer is attached in onResume, after
 * onViewCreated has created the view model, and it drives both header rows. Each row picks an
 * arrow icon, percent text and color from the sign of its value, and null means there is nothing
 * to compare.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.domains.weight.model.WaistGraphViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.LineGraphView
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.isMetricUser
import kotlin.math.abs
import kotlin.math.roundToInt
import evvolor.com.widgets.EvvolorCheckedTextView

class WaistProgressGraphFragment : Fragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_weight_progress_graph) {
    /**
     * Assigned in onViewCreated, which runs before onResume, so the observer setup in onResume can
     * use it.
     */
    private lateinit var waistGraphViewModel: WaistGraphViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LineGraphView>(R.id.lineGraph).setGraphType(
            LineGraphView.GraphType.Waist)
        requireView().findViewById<LineGraphView>(R.id.lineGraph)
            .greatGrandparentLayout = view.findViewById<ViewGroup>(com.abbott.adc.freestyle.mfs.us.R.id.coordinatorLayoutWrapper)

        waistGraphViewModel = ViewModelProvider(this)[WaistGraphViewModel::class.java]
        waistGraphViewModel.graphDisplayData.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findViewById<LineGraphView>(R.id.lineGraph).setGraphData(it)

                // A missing selection, or one equal to the last index of the new data, is reset
                // through setInitialIndex; any other selection is kept. For example, with new data
                // of size 5, a selection of 4 resets and a selection of 2 is re-emitted.
                if (waistGraphViewModel.selectedIndex.value == null || waistGraphViewModel.selectedIndex.value == it.size - 1) {
                    waistGraphViewModel.setInitialIndex()
                } else {
                    // Re-emit the current selection so its observers refresh against the new data
                    waistGraphViewModel.selectedIndex.value =
                        waistGraphViewModel.selectedIndex.value
                }
            }
        })

        waistGraphViewModel.startEndDate.observe(viewLifecycleOwner, Observer {
            // The date label is shown only when both ends are non-null; otherwise it is left as it
            // was, not hidden.
            if (it.first != null && it.second != null) {
                val start = Utils.convertServerStringToDate(it.first)
                val end = Utils.convertServerStringToDate(it.second)

                AppUtils.show(requireView().findViewById<EvvolorCheckedTextView>(R.id.graphDates))
                requireView().findViewById<EvvolorCheckedTextView>(R.id.graphDates)
                    .text = "${Utils.formatPrettyDate(start)} - ${Utils.formatPrettyDate(end)}"

            }
        })
        // A tap sets selectedIndex, which fires the observer registered in onResume and redraws
        // both header rows.
        requireView().findViewById<LineGraphView>(R.id.lineGraph).daySelectedListener = { index ->
            waistGraphViewModel.selectedIndex.value = index
        }
    }

    override fun onResume() {
        super.onResume()

        // Removing observers first stops repeated onResume calls from stacking duplicate observers
        // on the same view lifecycle.
        waistGraphViewModel.selectedIndex.removeObservers(viewLifecycleOwner)
        waistGraphViewModel.selectedIndex.observe(viewLifecycleOwner) {
            // A negative index skips the graph highlight and the from-last row, but the
            // from-initial row is still refreshed with it.
            if (it >= 0) {
                requireView().findViewById<LineGraphView>(R.id.lineGraph)
                    .setTextAndGraphSelectedDay(it)
                setFromPreviousText(it)
            }
            setFromInitialText(it)
        }
    }

    private fun setFromInitialText(currentIndex: Int) {
        // In the pair, first is written into the initial-value text and second is the signed
        // change shown as a percent, or null when there is none.
        val fromInitial = waistGraphViewModel.getFromInitial(currentIndex)
        fromInitial.let {
            // A first value of exactly 0 hides the whole header, which also hides the from-last
            // row.
            if (it.first != 0f) {
                AppUtils.show(requireView().findViewById<ConstraintLayout>(R.id.lineGraphHeaderData))
                val isZeroDateWeek = it.second == null
                requireView().findViewById<ImageView>(R.id.fromInitialIndicator)
                    .setImageResource(
                        if (isZeroDateWeek) {
                            com.abbott.adc.freestyle.mfs.us.R.drawable.ic_ellipse_grey
                        } else it.second!!.let {
                            if (it < 0) {
                                com.abbott.adc.freestyle.mfs.us.R.drawable.ic_med_green_arrow_down
                            } else if (it == 0f) {
                                com.abbott.adc.freestyle.mfs.us.R.drawable.ic_med_no_change_icon
                            } else {
                                com.abbott.adc.freestyle.mfs.us.R.drawable.ic_med_grey_arrow_up
                            }
                        }
                    )

                // The sign is dropped from the text because the icon already shows direction; -3.4
                // becomes 3.4 before roundString.
                val roundedFromInitialPercent = it.second?.let { num -> abs(num).roundString() }
                requireView().findViewById<DictionaryTextView>(R.id.fromInitialPercent).text =
                    if (isZeroDateWeek) "-" else "$roundedFromInitialPercent%"
                // Only a decrease gets the valid color; zero and increases stay grey.
                requireView().findViewById<DictionaryTextView>(R.id.fromInitialPercent)
                    .setTextColor(
                        requireContext().getColor(
                            if (isZeroDateWeek) com.abbott.adc.freestyle.mfs.us.R.color.icon_grey_0_6a else it.second!!.let { num ->
                                if (num < 0) {
                                    com.abbott.adc.freestyle.mfs.us.R.color.valid
                                } else {
                                    com.abbott.adc.freestyle.mfs.us.R.color.icon_grey_0_6a
                                }
                            }
                        )
                    )

                // This label is set only here, so it is refreshed only while the header is
                // visible.
                requireView().findViewById<DictionaryTextView>(R.id.fromLastText)
                    .setTextKey("Circumference_from_last", fallback = "from last")
                // The initial value is truncated by toInt, so 85.9 fills the placeholder as 85 in
                // either the cm or the inch string.
                requireView().findViewById<DictionaryTextView>(R.id.fromInitialText).text =
                    "${Dictionary.get("Circumference_from_inital", "from initial")} ${
                        Dictionary.get(
                            iflet(
                                isMetricUser(),
                                "Circumference_inital_cm"
                            ) ?: "Circumference_inital_inch",
                            iflet(isMetricUser(), "cm") ?: "inch"
                        ).replacePlaceHolder(it.first.toInt().toString())
                    }"
            } else AppUtils.hide(requireView().findViewById<ConstraintLayout>(R.id.lineGraphHeaderData))
        }
    }

    private fun setFromPreviousText(currentIndex: Int) {
        val fromPrevious = waistGraphViewModel.getFromPrevious(currentIndex)
        // Null means there is no previous entry: a grey dot, "-" text and grey color.
        val isZeroDateWeek = fromPrevious == null

        requireView().findViewById<ImageView>(R.id.fromLastIndicator)
            .setImageResource(
                if (isZeroDateWeek) {
                    com.abbott.adc.freestyle.mfs.us.R.drawable.ic_ellipse_grey
                } else fromPrevious!!.let {
                    if (it < 0) {
                        com.abbott.adc.freestyle.mfs.us.R.drawable.ic_med_green_arrow_down
                    } else if (it == 0f) {
                        com.abbott.adc.freestyle.mfs.us.R.drawable.ic_med_no_change_icon
                    } else {
                        com.abbott.adc.freestyle.mfs.us.R.drawable.ic_med_grey_arrow_up
                    }
                }
            )

        // Values of 100 or more are rounded to whole numbers, and smaller ones go through
        // roundString. For example, -150.6 shows as 151%, while -12.34 shows the roundString of
        // 12.34.
        val roundedFromLastPercent = fromPrevious?.let { num ->
            abs(num).let { absNum ->
                if (absNum >= 100) {
                    absNum.roundToInt()
                } else absNum.roundString()
            }
        }
        requireView().findViewById<DictionaryTextView>(R.id.fromLastPercent).text =
            if (isZeroDateWeek) "-" else "$roundedFromLastPercent%"
        // The color follows the same rule as the from-initial row: only a decrease gets the valid
        // color.
        requireView().findViewById<DictionaryTextView>(R.id.fromLastPercent)
            .setTextColor(
                requireContext().getColor(
                    if (isZeroDateWeek) com.abbott.adc.freestyle.mfs.us.R.color.icon_grey_0_6a else fromPrevious!!.let { num ->
                        if (num < 0) {
                            com.abbott.adc.freestyle.mfs.us.R.color.valid
                        } else {
                            com.abbott.adc.freestyle.mfs.us.R.color.icon_grey_0_6a
                        }
                    }
                )
            )
    }
}
