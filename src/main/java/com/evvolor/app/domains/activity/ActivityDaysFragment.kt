/*
 * Arrow-navigated day pager of ActivityDayFragment pages, supplying its past and today dictionary
 * keys.
 */
package com.evvolor.app.domains.activity

import com.evvolor.app.lib.DaysWithArrowFragment

class ActivityDaysFragment : DaysWithArrowFragment<ActivityDayFragment>() {
    override val pastKey = "Past_activity"
    override val todayKey = "Today_activity"
}
