/*
 * Shows one page of the weight graph and keeps its own graph view model's date in step with the
 * period held by the shared weight view model. That WeightViewModel is scoped to the enclosing
 * WeightPagerFragment, while each page gets its own WeightGraphViewModel. The period observer is
 * attached in onResume and removed in onPause, so only a resumed page copies the period and sets
 * its date. Separately, a no-data message with a button that opens the report-weight bottom sheet
 * is shown whenever there are no recent weights.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.getParentFragmentClass
import com.evvolor.app.domains.weight.model.WeightGraphViewModel
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.lib.DayFragment
import com.evvolor.core.dictionary.DictionaryButton
import java.util.Date

@Keep
class WeightGraphDayFragment : DayFragment(R.layout.fragment_weight_graph_day) {

    /**
     * Copies every period, including null, into this page's view model, but sets the date only for
     * a non-null period.
     */
    private val observer = Observer<WeightGraphViewModel.PeriodButton?> {
        weightGraphViewModel.periodButton.value = it
        it?.let { period ->
            setDate(period)
        }
    }

    override fun getScreenName(): String = "Weight Graph day fragment"

    private lateinit var weightGraphViewModel: WeightGraphViewModel
    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to this fragment when there is no WeightPagerFragment ancestor, and then the
        // weight view model is not shared with sibling pages.
        @Suppress("DEPRECATION")
        val periodFragment = getParentFragmentClass(this, WeightPagerFragment::class.java) ?: this

        weightGraphViewModel = ViewModelProvider(this).get(WeightGraphViewModel::class.java)
        weightViewModel = ViewModelProvider(periodFragment).get(WeightViewModel::class.java)

        weightViewModel.lastTwoWeights.observe(viewLifecycleOwner) { weights ->
            requireView().findViewById<ConstraintLayout>(R.id.noDataMessage).visibility =
                if (weights.isNullOrEmpty()) View.VISIBLE else View.GONE
        }

        requireView().findViewById<DictionaryButton>(R.id.noDataBtn)
            .setOnClickListener {
                ReportWeightMenuBottomSheet()
                    .show(requireActivity().supportFragmentManager, "ReportWeight")
            }
    }

    private fun setDate(period: WeightGraphViewModel.PeriodButton) {
        // Week uses the date inherited from DayFragment, and every other period uses the current
        // time.
        val date = when (period) {
            WeightGraphViewModel.PeriodButton.Week -> date
            else -> Date()
        }

        weightGraphViewModel.setDate(date)
    }

    override fun onResume() {
        super.onResume()
        weightGraphViewModel.isWeightHistoryGraph.value = true

        this.weightViewModel.periodButton.observe(
            this.viewLifecycleOwner,
            observer
        )

        // Re-applies the period this page last copied, which stays null until the observer has
        // fired at least once.
        weightGraphViewModel.periodButton.value?.let { period -> setDate(period) }
    }

    override fun onPause() {
        super.onPause()
        weightViewModel.periodButton.removeObserver(observer)
    }
}
