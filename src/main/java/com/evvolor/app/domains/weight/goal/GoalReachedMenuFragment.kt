/*
 * Shows the goal-completed screen inside a parent fragment and shares a WeightGoalViewModel with
 * it. On view creation it checks for a healthy BMI once, reports the finished goal to the view
 * model and fills in the reached goal value. It then either hides the follow-up buttons or wires
 * them to move the flow by setting the shared stages value.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.airbnb.lottie.LottieAnimationView
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.weightLabel

class GoalReachedMenuFragment : AnalyticsFragment(R.layout.fragment_set_goal_menu) {

    private lateinit var weightGoalViewModel: WeightGoalViewModel

    override fun getScreenName(): String {
        return "Weight Goal Completed"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the parent fragment gives every screen in this flow the same view model
        // instance; the !! throws if this fragment is not hosted inside another fragment.
        weightGoalViewModel = ViewModelProvider(parentFragment!!).get(WeightGoalViewModel::class.java)

        // Read once so that handleFinishedGoal and the button layout below use the same answer.
        val isBMIGoalComplete = WeightHelper.reachedHealthyBMI()

        weightGoalViewModel.handleFinishedGoal(true, isBMIGoalComplete)

        val padding = resources.getDimension(R.dimen.r_padding_lottie)
        // Only right padding is set, with the dimension truncated to whole pixels.
        requireView().findViewById<LottieAnimationView>(R.id.icIcon).setPadding(0, 0, padding.toInt(), 0)

        // With no current goal, successAmount keeps whatever text the layout gives it.
        WeightGoalManager.currentGoal?.let { goal ->
            val weight = goal.weightGoal
            requireView().findViewById<DictionaryTextView>(R.id.successAmount)
                .setTextKey("Weight_goal_completed_value", replacement = mapOf(
                    "[goal]" to (weight?.let { roundString(it, 0) } ?: ""),
                    "[unit]" to weightLabel))
        }

        requireView().findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Weight_goal_completed_title")
        // Default subtitle, replaced below when a healthy BMI was reached.
        requireView().findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey("Weight_goal_completed_subtitle")

        // At a healthy BMI no new goal is offered, so both buttons are hidden and get no click
        // listeners.
        if (isBMIGoalComplete) {
            AppUtils.hide(requireView().findViewById(R.id.setNewGoal))
            AppUtils.invisible(requireView().findViewById(R.id.maybeLater))
            requireView().findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey("Weight_goal_completed_subtitle_healthy")
        } else {
            requireView().findViewById<DictionaryButton>(R.id.setNewGoal).setOnClickListener {
                weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.ChooseGoal
            }

            requireView().findViewById<DictionaryButton>(R.id.maybeLater).setOnClickListener {
                weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.Exit
            }
        }
    }
}
