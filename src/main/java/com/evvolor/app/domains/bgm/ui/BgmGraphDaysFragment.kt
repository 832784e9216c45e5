/*
 * Shows the day pages of the blood glucose graph, giving the base fragment its label keys for
 * today and for past days.
 */
package com.evvolor.app.domains.bgm.ui

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.evvolor.app.R
import com.evvolor.app.lib.DaysWithArrowFragment

class BgmGraphDaysFragment() : DaysWithArrowFragment<BgmGraphDayFragment>() {
	override val todayKey: String
		get() = "Todays_bgm_label"

	override val pastKey: String
		get() = "Past_bgm"

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The pager is looked up after super has created the view, and swiping on it is turned
		// off.
		requireView().findViewById<ViewPager2>(R.id.contentViewPager).isUserInputEnabled = false
	}
}
