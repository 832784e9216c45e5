/*
 * Shows a dialog that reuses the weekly weight goal layout but fills its title and subtitle from
 * the daily BGM goal dictionary keys.
 */
package com.evvolor.app.domains.bgm

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.BaseDialogFragment
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
class BGMDailyGoalDialogFragment
    : BaseDialogFragment(R.layout.weekly_weight_goal_dialog_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        // Once super has run, the title and subTitle views are looked up and cast to
        // DictionaryTextView; the cast fails if the layout uses another view type for them.
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<View>(R.id.title) as DictionaryTextView).setTextKey("Daily_bgm_goal_met_header")
        (requireView().findViewById<View>(R.id.subTitle) as DictionaryTextView).setTextKey("Daily_bgm_goal_met_body")
    }

    companion object

}
