/*
 * Drives a bottom sheet through a weight-goal flow by swapping child fragments into one container
 * in response to two stage streams. The goal view model's stage picks the goal screens; when it
 * asks for a weight report, control passes to the weight view model's stage, whose screens run the
 * report. Once that report reaches Done, control returns by setting the goal stage to HealthyBMI
 * or ChooseGoal. A stage that maps to no fragment dismisses the sheet. Both observers are attached
 * before the initial stage is set, and that stage is set only when none is held yet.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.weight.ManualWeightSelectFragment
import com.evvolor.app.domains.weight.ReportWeightMenuBottomSheet
import com.evvolor.app.domains.weight.SyncWeightFragment
import com.evvolor.app.domains.weight.WeightMenuFragment
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.core.Core
import com.evvolor.core.utils.iflet
import com.evvolor.weightlib.WeightHelper

@StabilityInferred(parameters = 0)
class WeightGoalBottomSheet : BaseBottomSheet() {

    private lateinit var weightGoalViewModel: WeightGoalViewModel
    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both models are scoped to this sheet, so a recreated view gets the same instances and
        // their current stage values are delivered again to the new observers.
        weightGoalViewModel = ViewModelProvider(this).get()
        weightViewModel = ViewModelProvider(this).get()
        // Captured by both observers; it becomes true only on the manual path, so that the
        // ManualSelect screen later built by the second observer receives REPORT_WEIGHT.
        var hasSynced = false
        // A missing bundle or key both give false, which leaves ChooseGoal with its default texts.
        val editGoal = arguments?.getBoolean("EDIT_GOAL", false) ?: false
        weightGoalViewModel.stages.observe(viewLifecycleOwner) {
            if (it == Stage.ReportWeight) {
                // Without a digital scale the weight is reported manually
                weightViewModel.stages.value = iflet(Core.instance.sharedPreferences.getBoolean("DIGITAL_SCALE", false), ReportWeightMenuBottomSheet.Stage.Menu) ?: run {
                    hasSynced = true
                    weightViewModel.isManualWeightSelected.value = true
                    ReportWeightMenuBottomSheet.Stage.ManualSelect
                }
            } else {
                // Exit maps to null, which closes the sheet in replaceFragment; ReportWeight
                // appears only to make the when exhaustive, because the if branch above already
                // handles it.
                val fragment: AnalyticsFragment? = when(it) {
                    Stage.GoalReached -> GoalReachedMenuFragment()
                    Stage.GoalSuggestion -> GoalSuggestionMenuFragment()
                    Stage.ChooseGoal -> {
                        val fragment = ChooseGoalFragment()
                        // Only in edit mode does ChooseGoal receive override keys for its title
                        // and confirm button.
                        if(editGoal){
                            fragment.arguments = bundleOf(
                                    "TITLE" to "Change_weight_goal_title",
                                    "CONFIRM_BUTTON_TEXT" to "Update_weight_goal_button"
                            )
                        }
                        fragment
                    }
                    Stage.HealthyBMI -> HealthyBMIFragment()
                    Stage.Done -> DoneWeightGoalFragment()
                    Stage.GoalFailed -> GoalFailedFragment()
                    Stage.Exit, Stage.ReportWeight -> null
                }

                replaceFragment(fragment)
            }
        }

        // The report flow's Done is routed back into the goal flow instead of showing a fragment:
        // a user whose BMI is already healthy goes to HealthyBMI, and everyone else goes to
        // ChooseGoal.
        weightViewModel.stages.observe(viewLifecycleOwner) {
            if (it == ReportWeightMenuBottomSheet.Stage.Done) {
                if (WeightHelper.reachedHealthyBMI()) {
                    weightGoalViewModel.stages.value = Stage.HealthyBMI
                } else {
                    weightGoalViewModel.stages.value = Stage.ChooseGoal
                }
            } else {
                val fragment: AnalyticsFragment? = when(it) {
                    ReportWeightMenuBottomSheet.Stage.Menu -> WeightMenuFragment().apply {
                        arguments = bundleOf("REPORT_WEIGHT" to true)
                    }
                    ReportWeightMenuBottomSheet.Stage.Scale -> SyncWeightFragment()
                    ReportWeightMenuBottomSheet.Stage.ManualSelect -> ManualWeightSelectFragment().apply {
                        if(hasSynced) arguments = bundleOf("REPORT_WEIGHT" to true)
                    }
                    // Done never reaches this branch; Exit yields null and dismisses the sheet.
                    ReportWeightMenuBottomSheet.Stage.Done, ReportWeightMenuBottomSheet.Stage.Exit -> null
                }

                replaceFragment(fragment)
            }
        }

        // Stage.valueOf throws IllegalArgumentException if INITIAL_STAGE holds a name that is not
        // a Stage constant.
        val initialStage = arguments?.getString("INITIAL_STAGE") ?: Stage.GoalSuggestion.name
        // This is skipped when the model already holds a stage, for example after view recreation,
        // so the flow resumes instead of restarting.
        if (weightGoalViewModel.stages.value == null) weightGoalViewModel.stages.value = Stage.valueOf(initialStage)
    }



    /**
     * Each screen replaces whatever is in fragment_container without adding a back stack entry; a
     * null fragment instead dismisses the sheet, with state loss allowed so the dismissal can run
     * after the host has saved its state.
     */
    private fun replaceFragment(fragment: Fragment?) {
        fragment?.let {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        } ?: dismissAllowingStateLoss()
    }

    companion object {}

    /**
     * An INITIAL_STAGE argument must match one of these names exactly, because it is parsed with
     * valueOf.
     */
    enum class Stage {
        GoalFailed,
        GoalReached,
        GoalSuggestion,
        ChooseGoal,
        ReportWeight,
        HealthyBMI,
        Done,
        Exit;
    }
}
