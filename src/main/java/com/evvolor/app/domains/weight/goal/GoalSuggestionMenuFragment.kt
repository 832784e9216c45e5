/*
 * Shows the goal reminder screen on the same layout as the goal-completed screen and shares the
 * parent's WeightGoalViewModel. Creating the view updates the snooze date and hides the goal
 * amount. Set new goal routes by shouldNavigateUserToWeight, either to reporting weight or to
 * choosing a goal. Maybe later exits the flow.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.airbnb.lottie.LottieAnimationView
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.weightLabel

class GoalSuggestionMenuFragment : AnalyticsFragment(R.layout.fragment_set_goal_menu) {

    private lateinit var weightGoalViewModel: WeightGoalViewModel

    override fun getScreenName(): String {
        return "Weight Goal Reminder"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the parent fragment so stages is shared with the rest of the flow; throws if
        // there is no parent fragment.
        weightGoalViewModel = ViewModelProvider(parentFragment!!).get(WeightGoalViewModel::class.java)

        // The amount text is filled here but hidden below, so the user does not see it.
        WeightGoalManager.currentGoal?.let { goal ->
            requireView().findViewById<DictionaryTextView>(R.id.successAmount)
                .setTextKey("Weight_goal_completed_value", replacement = mapOf("[goal]" to goal.weightGoal.toString(), "[unit]" to weightLabel))
        }

        // Runs on every view creation, including recreation, before the user taps anything.
        weightGoalViewModel.updateSnoozeDate()

        val padding = resources.getDimension(R.dimen.r_padding_lottie)
        requireView().findViewById<LottieAnimationView>(R.id.icIcon).setPadding(0, 0, padding.toInt(), 0)

        AppUtils.hide(requireView().findViewById(R.id.successAmount))
        requireView().findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Weight_goal_reminder_title")
        requireView().findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey("Weight_goal_reminder_subtitle")

        requireView().findViewById<DictionaryButton>(R.id.setNewGoal).setOnClickListener {
            // Clearing earlier observers first stops repeated taps from stacking observers that
            // would each set stages.
            weightGoalViewModel.shouldNavigateUserToWeight.removeObservers(viewLifecycleOwner)
            // Bound to the view lifecycle and kept after the tap, so later changes to the flag
            // also change the stage until the view is destroyed.
            weightGoalViewModel.shouldNavigateUserToWeight.observe(viewLifecycleOwner, Observer { shouldNavigateUserToWeight ->
                if (shouldNavigateUserToWeight) {
                    weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.ReportWeight
                } else {
                    weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.ChooseGoal
                }
            })
        }

        requireView().findViewById<DictionaryButton>(R.id.maybeLater).setOnClickListener {
            weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.Exit
        }
    }
}
