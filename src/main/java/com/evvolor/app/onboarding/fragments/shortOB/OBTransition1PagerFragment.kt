/*
 * Shows a ViewPager2 fed by OBTransitionAdapter, with a dots indicator attached. Each page
 * selection reports a screen to Segment and relabels the confirm button and the counter. The next
 * action moves the pager until the last page, then hands off to OBBaseFragment.nextSelected.
 */
package com.evvolor.app.onboarding.fragments.shortOB

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.onboarding.adapter.OBTransitionAdapter
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import kotlinx.android.synthetic.main.ob_tran_1_pager.*

class OBTransition1PagerFragment : OBBaseFragment(R.layout.ob_tran_1_pager) {

    // Assigned in onViewCreated, so nextSelected must not run before the view exists.
    private lateinit var adapter : OBTransitionAdapter

    override fun getScreenName(): String = ""

    override val hasOption: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = OBTransitionAdapter()
        obViewPager.adapter = adapter
        obDotsIndicator.attachTo(obViewPager)

        obViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Position is zero-based, so position 0 gives screen "Short Onboarding 1 Welcome",
                // key OB_short_welcome_1_next_button and counter "1/2".
                val id = position+1
                Segment.reportScreen("Short Onboarding $id Welcome")
                confirmBtn.setTextKey("OB_short_welcome_${id}_next_button")
                obPagerCounter.text = "$id/2"
            }
        })
    }

    override fun nextSelected(position: Int) {
        val current = obViewPager.currentItem
        // Only on the last index (itemCount - 1) does the base class handle next.
        if(current == adapter.itemCount - 1) {
            super.nextSelected(position)
        } else {
            obViewPager.currentItem = adapter.itemCount + 1
        }
    }

}
