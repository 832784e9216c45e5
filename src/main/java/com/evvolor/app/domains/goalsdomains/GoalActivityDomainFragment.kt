/*
 * Reuses the activity domain fragment unchanged, supplying only the goal-screen layout.
 */
package com.evvolor.app.domains.goalsdomains

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.activity.ActivityDomainFragment

class GoalActivityDomainFragment : ActivityDomainFragment(R.layout.activity_goal_ex_fragment)
