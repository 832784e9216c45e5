/*
 * Hosts the weight-report flow as a bottom sheet that owns the WeightViewModel and swaps step
 * fragments in fragment_container as its stages LiveData changes. Child fragments fetch the same
 * view model through their parent and move the flow by setting stages; Exit dismisses the sheet.
 * When the sheet closes after the Done stage, it opens the week-goal or target-goal popup that the
 * done screen chose.
 */
package com.evvolor.app.domains.weight

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.goal.WeightGoalBottomSheet
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.utils.iflet

@StabilityInferred(parameters = 0)
class ReportWeightMenuBottomSheet : BaseBottomSheet() {

    private lateinit var weightViewModel: WeightViewModel

    /**
     * Mirrors whether showGoalPopupInOnDismiss holds anything other than None.
     */
    private var shouldRunActionInOnDismiss = false
    // set once the done stage is shown; the goal popup is only opened when dismissing from it
    private var isOnDoneFragment = false

    enum class Stage {
        Menu,
        ManualSelect,
        Scale,
        Done,
        Exit;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this sheet, so the child fragments get this same instance.
        weightViewModel = ViewModelProvider(this).get(WeightViewModel::class.java)

        // Each stage value builds a fresh fragment; Done also hides the close button, so that
        // screen is left through its own done button.
        weightViewModel.stages.observe(viewLifecycleOwner) { stage ->
            val frag = when (stage) {
                Stage.Menu -> WeightMenuFragment()
                Stage.ManualSelect -> ManualWeightSelectFragment()
                Stage.Scale -> SyncWeightFragment()
                Stage.Done -> {
                    isOnDoneFragment = true
                    AppUtils.hide(view.findViewById<View>(R.id.close))
                    DoneWeightFragment()
                }
                Stage.Exit -> {
                    null
                }
            }

            replaceFragment(frag)
        }

        // start at the menu when a digital scale is available, otherwise go straight to manual selection
        val weightStage =
            Core.getInstance().sharedPreferences.getBoolean("DIGITAL_SCALE", false)
                .iflet(Stage.Menu)
                ?: Stage.ManualSelect.also { weightViewModel.isManualWeightSelected.value = true}

        // The start stage is set only when none exists, so a stage kept in the view model survives
        // view recreation.
        if (weightViewModel.stages.value == null) weightViewModel.stages.value = weightStage

        weightViewModel.showGoalPopupInOnDismiss.observe(viewLifecycleOwner) {
            shouldRunActionInOnDismiss = it != WeightViewModel.WeightPopupGoal.None
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The flag is cleared first, so a second dismiss cannot open the popup again.
        if (isOnDoneFragment) {
            isOnDoneFragment = false

            if (shouldRunActionInOnDismiss) {
                weightViewModel.showGoalPopupInOnDismiss.value?.let { action ->
                    when (action) {
                        WeightViewModel.WeightPopupGoal.WeightTargetGoal -> createWeightTargetGoalDialog()
                        WeightViewModel.WeightPopupGoal.WeightWeekGoal -> createWeekGoalDialog()
                        else -> { }
                    }
                }
            }
        }

        super.onDismiss(dialog)
    }

    /**
     * A null fragment, which only comes from Exit, dismisses the sheet; dismissAllowingStateLoss
     * avoids an exception if state has already been saved.
     */
    private fun replaceFragment(fragment: Fragment?) {
        fragment?.let {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, it)
                .commit()
        } ?: dismissAllowingStateLoss()
    }

    /**
     * Shown on the parent manager so the dialog outlives this sheet, which is being dismissed.
     */
    private fun createWeekGoalDialog() = WeeklyWeightGoalDialogFragment()
        .show(parentFragmentManager, "WeeklyWeightGoalDialogFragment")


    /**
     * The initial stage is passed by enum name so the goal sheet opens directly on GoalReached.
     */
    private fun createWeightTargetGoalDialog() = WeightGoalBottomSheet().apply {
        arguments = bundleOf(
            "INITIAL_STAGE" to WeightGoalBottomSheet.Stage.GoalReached.name
        )
    }.show(parentFragmentManager, "Weight Goal Success")
}
