/*
 * Declares a dialog fragment that only inflates the weekly weight goal layout.
 */
package com.evvolor.app.domains.weight

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.BaseDialogFragment

class WeeklyWeightGoalDialogFragment :
    BaseDialogFragment(R.layout.weekly_weight_goal_dialog_fragment)
