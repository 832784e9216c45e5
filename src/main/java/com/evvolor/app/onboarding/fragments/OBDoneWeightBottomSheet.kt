/*
 * Bottom sheet shown after a scale sync succeeds during onboarding. It shows the user's stored
 * weight in the selected unit. Its buttons steer the parent's flow by writing a stage into the
 * parent-scoped WeightViewModel before dismissing: Exit ends the flow and Scale goes back to the
 * scale step. When the sheet is dismissed any other way while the stage is still Done, onDismiss
 * turns it into Exit, so the parent always sees a final stage.
 */
package com.evvolor.app.onboarding.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.domains.weight.ReportWeightMenuBottomSheet
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.onboarding.onboardingTag
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.convertWeightToSelectedMetric
import com.evvolor.weightlib.getWeightLabel
import kotlinx.android.synthetic.main.ob_weight_report_successfully_synced_bottom_sheet_layout.*

class OBDoneWeightBottomSheet : AnalyticsBaseBottomSheet() {

    override fun getSegmentTag() = onboardingTag

    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflates the content into the base sheet's fragment_container, and the synthetic view
        // references below depend on that.
        View.inflate(
            context,
            R.layout.ob_weight_report_successfully_synced_bottom_sheet_layout,
            view.findViewById<ViewGroup>(R.id.fragment_container)
        )

        val parentViewContext = parentFragment

        // Scoped to the parent fragment so that the stage written here is seen by the parent. This
        // needs the sheet to be shown as a child fragment, or the !! throws.
        weightViewModel =
            ViewModelProvider(parentViewContext!!).get(WeightViewModel::class.java)

        val weightUser = UserEvvolor.getInstance().weightUser
        // Converts the stored weight into the user's chosen unit and then rounds it for display.
        lblWeight.text = weightUser.convertWeightToSelectedMetric().roundString()
        lblWeightUnit.text = getWeightLabel()

        doneBtn.setOnClickListener {
            AnalyticsUtils.reportButton(
                "sync_finished",
                doneBtn.text.toString(),
                getSegmentTag()
            )
            weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Exit
            dismiss()
        }
        btnSyncAgain.setOnClickListener {
            AnalyticsUtils.reportButton(
                "retry_sync",
                btnSyncAgain.text.toString(),
                getSegmentTag()
            )
            weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Scale
            dismiss()
        }
    }

    override fun getAppScreenName(): String {
        return "Connect Scale Success"
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Button handlers set Exit or Scale before dismiss(), so this only acts on dismissals that
        // leave the stage at Done.
        if (weightViewModel.stages
                .value == ReportWeightMenuBottomSheet.Stage.Done
        )
            weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Exit
    }

}
