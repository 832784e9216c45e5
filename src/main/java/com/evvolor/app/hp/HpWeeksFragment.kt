/*
 * Shows the home page's week view as a pager with the arrows disabled and swiping turned off,
 * built on the shared days-with-arrow base in week mode. Page changes therefore come from code:
 * the pager jumps back to page 0 on every resume and whenever the activity-wide bottom bar reports
 * the None type. setDates writes a formatted date range into the week header.
 */
package com.evvolor.app.hp

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.evvolor.app.R
import com.evvolor.app.hp.bottomBar.BottomBarType
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.lib.DaysWithArrowFragment
import com.evvolor.app.util.DateUtils
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger

import java.util.ArrayList
import java.util.Date

@StabilityInferred(parameters = 0)
class HpWeeksFragment : DaysWithArrowFragment<HomePageWeekFragment>(weeks = true, layoutId = com.abbott.adc.freestyle.mfs.us.R.layout.page_with_arrow_and_list) {

    /**
     * Assigned in onViewCreated and scoped to the activity, so this fragment and other fragments
     * of the same activity observe one shared instance.
     */
    private lateinit var bottomBarViewModel: BottomBarViewModel

    override val segmentTag: ArrayList<String>
        get() = arrayListOf("home-page")

    override val todayKey: String =
        "Day_navigation_today"

    override val pastKey: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disableArrows = true
        requireView().findViewById<ViewPager2>(R.id.contentViewPager).apply {
            // With user input disabled, swipes no longer change pages, but setCurrentItem calls
            // still do.
            isUserInputEnabled = false
        }
        bottomBarViewModel = ViewModelProvider(requireActivity())[BottomBarViewModel::class.java]

        // The observer is bound to the view lifecycle, so it is removed when the view is
        // destroyed. LiveData delivers the current value when it becomes active, so a None that
        // was already set also resets the page.
        bottomBarViewModel.bottomBarType.observe(viewLifecycleOwner, object : Observer<BottomBarType> {
            override fun onChanged(value: BottomBarType?) {
                if (value == BottomBarType.None) {
                    // Passing false jumps without the smooth-scroll animation.
                    viewPager.setCurrentItem(0, false)
                }
            }
        })
    }

    fun setDates(date: Date) {
        // requireView throws IllegalStateException if this is called before the view exists or
        // after it is destroyed.
        requireView().findViewById<DictionaryTextView>(R.id.weekDates).text = DateUtils.formatDatesToRange(date)
    }

    override fun onResume() {
        super.onResume()
        Logger.d("HpWeeksFragment", "onResume - setting viewpager to current week")
        viewPager.setCurrentItem(0, false)
    }
}
