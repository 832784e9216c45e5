/*
 * Shows a time picker as one step of the switch-medication bottom sheet flow. On confirm it
 * formats the picked time, saves it in the view model and moves the flow to the Dosage stage. The
 * view model comes from the parent fragment's store, so every step under the same parent reads and
 * writes the same instance.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R as AppR
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.presentation.common.view.EvvolorTimePicker
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import evvolor.com.widgets.segment.SegmentVersion

@StabilityInferred(parameters = 0)
class MedicationTimeFragment : BaseBottomSheetFragment(R.layout.bottom_sheet_time_list) {
    private lateinit var viewModel: SwitchMedicationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if this fragment has no parent fragment, so it must be hosted as a child
        // of the sheet that runs the flow.
        val parent = (parentFragment as ViewModelStoreOwner)
        viewModel = ViewModelProvider(parent).get(SwitchMedicationViewModel::class.java)

        setViews()

        requireView().findViewById<DictionaryButton>(AppR.id.confirmBtnNoCancel).apply {
            segmentVersion = SegmentVersion.VERSION2
            setOnClickListener {
                val time = Utils.timeFormat(
                    requireView().findViewById<EvvolorTimePicker>(AppR.id.timePicker).getTime(),
                    true
                )
                // The time is saved before the stage changes, so the Dosage step already has it
                // when it appears.
                viewModel.time = time
                viewModel.setStage(SwitchMedicationBottomSheet.Stage.Dosage)
            }
        }
    }

    private fun setViews() {
        with(AppUtils) {
            // The layout has two button rows, and only the row without cancel is shown. That row
            // holds the confirmBtnNoCancel button wired in onViewCreated.
            requireView().findViewById<View>(AppR.id.bottomButtonsWithCancel).hide()
            requireView().findViewById<ImageView>(AppR.id.insideBackActionTime).hide()
            requireView().findViewById<CheckBox>(AppR.id.checkbox).hide()
            requireView().findViewById<View>(AppR.id.bottomButtonsWithoutCancel).show()
        }
        requireView().findViewById<DictionaryTextView>(AppR.id.titleText)
            .setTextKey("Medications_time_header")
    }

    override fun getAppScreenName() = "Medication Set Notification"
}
