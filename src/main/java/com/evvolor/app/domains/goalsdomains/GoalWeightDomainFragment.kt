/*
 * Shows the weight domain inside the goal screen with its own layout, and shares a
 * WeightGraphViewModel with an enclosing weight fragment. When the screen resumes, it sets that
 * view model's history-graph flag to false.
 */
package com.evvolor.app.domains.goalsdomains

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.getParentFragmentClass
import com.evvolor.app.domains.weight.WeightDomainFragment
import com.evvolor.app.domains.weight.model.WeightGraphViewModel

class GoalWeightDomainFragment : WeightDomainFragment(R.layout.weight_goal_ex_fragment) {
    private lateinit var weightGraphViewModel: WeightGraphViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the WeightDomainFragment ancestor that getParentFragmentClass returns. If it
        // returns null, this fragment becomes the owner, so the view model is still created.
        val parentGoal =
            getParentFragmentClass(this, WeightDomainFragment::class.java) ?: this
        weightGraphViewModel = ViewModelProvider(parentGoal).get(
            WeightGraphViewModel::class.java
        )
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated runs before onResume, so the lateinit field is already set here. The flag
        // is reset on every return to this screen.
        weightGraphViewModel.isWeightHistoryGraph.value = false
    }

}
