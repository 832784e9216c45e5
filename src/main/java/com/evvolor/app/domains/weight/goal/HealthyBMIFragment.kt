/*
 * Shows the healthy-BMI screen, whose only action ends the goal flow by setting the parent's
 * shared stages to Exit.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.core.dictionary.DictionaryButton

class HealthyBMIFragment : AnalyticsFragment(R.layout.fragment_healthy_bmi) {
    override fun getScreenName(): String {
        return "Healthy BMI"
    }

    private lateinit var weightGoalViewModel: WeightGoalViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the parent fragment so the Exit stage reaches the shared instance; throws when
        // no parent fragment exists.
        weightGoalViewModel = ViewModelProvider(parentFragment!!).get(WeightGoalViewModel::class.java)

        requireView().findViewById<DictionaryButton>(R.id.chooseNewGoal).setOnClickListener {
            weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.Exit
        }
    }
}
