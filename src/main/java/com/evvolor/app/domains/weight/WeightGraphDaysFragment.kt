/*
 * Hosts the weight graph pages in a week-based pager whose arrow bar is visible only while the
 * shared period is Week. The period comes from the WeightViewModel scoped to the enclosing
 * WeightPagerFragment, the same instance the pages read. The arrows are toggled on each change for
 * as long as the view exists.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.evvolor.app.R
import com.evvolor.app.domains.getParentFragmentClass
import com.evvolor.app.domains.weight.model.WeightGraphViewModel
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.lib.DaysWithArrowFragment
import com.evvolor.app.util.AppUtils

class WeightGraphDaysFragment :
    DaysWithArrowFragment<WeightGraphDayFragment>(weeks = true) {

    override var disableArrows = true

    override val todayKey: String = ""
    override val pastKey: String = ""
    override val forceWeekDatesTitle = true

    private lateinit var weightGraphViewModel: WeightGraphViewModel
    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        @Suppress("DEPRECATION")
        val periodFragment = getParentFragmentClass(this, WeightPagerFragment::class.java) ?: this

        // Scoped to this fragment, so this graph view model is a separate instance from each
        // page's own.
        weightGraphViewModel = ViewModelProvider(this).get(WeightGraphViewModel::class.java)
        weightViewModel = ViewModelProvider(periodFragment).get(WeightViewModel::class.java)

        // Touch swiping is turned off, so pages change only when code moves the pager.
        requireView().findViewById<ViewPager2>(R.id.contentViewPager).isUserInputEnabled = false

        // A null period or any period other than Week hides the arrows.
        weightViewModel.periodButton.observe(viewLifecycleOwner) {
            if (it == WeightGraphViewModel.PeriodButton.Week) {
                showArrows()
            } else {
                hideArrows()
            }
        }
    }

    private fun hideArrows() {
        AppUtils.hide(requireView().findViewById<ConstraintLayout>(R.id.arrows))
    }

    private fun showArrows() {
        AppUtils.show(requireView().findViewById<ConstraintLayout>(R.id.arrows))
    }

}
