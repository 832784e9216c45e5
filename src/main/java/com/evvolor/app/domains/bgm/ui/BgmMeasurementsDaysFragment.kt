/*
 * Day pager for BGM measurements. Each page is a BgmMeasurementsDayFragment hosted by
 * DaysWithArrowFragment, and this class supplies the today and past label keys.
 */
package com.evvolor.app.domains.bgm.ui

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.evvolor.app.R
import com.evvolor.app.lib.DaysWithArrowFragment

class BgmMeasurementsDaysFragment : DaysWithArrowFragment<BgmMeasurementsDayFragment>() {

    override val todayKey: String get() = "Todays_bgm_label"
    override val pastKey: String get() = "Past_bgm"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Once the base class has set up the pager, user swipes on contentViewPager are turned
        // off.
        super.onViewCreated(view, savedInstanceState)
        // Handle swipe
        requireView().findViewById<ViewPager2>(R.id.contentViewPager).setUserInputEnabled(false)
    }
}
