/*
 * Shows the first page of the intake-time update sheet: a subheader whose text key comes from
 * MedicationData, plus confirm and decline buttons. It moves the flow only by writing a Stage to
 * the view model it shares with its parent UpdateMedIntakeTimeBottomSheet. Confirm leads to
 * EditDay for weekly schedules and to EditTime otherwise, and decline leads to Cancel.
 */
package com.evvolor.app.domains.medication.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id
import com.evvolor.app.domains.medication.model.EditReportMedicationViewModel
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.medication.models.ScheduleType

class UpdateMedIntakeTimeFragment: BaseBottomSheetFragment(R.layout.update_med_intake_time_fragment) {

    private lateinit var editMedicationViewModel: EditReportMedicationViewModel

    override fun getScreenName(): String {
        return "Update medication intake time bottom sheet"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resolved from the parent fragment's store, so this is the same instance the parent sheet
        // observes, and stages set here drive that sheet.
        editMedicationViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner)[EditReportMedicationViewModel::class.java]

        val infoHeaderTextView = requireView().findViewById<DictionaryTextView>(R.id.transitionTitle)
        infoHeaderTextView.setTextKey(MedicationData.getUpdateIntakeSubHeaderKey())

        val confirmBtn = requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
        confirmBtn.setOnClickListener {
            // Weekly schedules must pick days before the time; every other schedule type goes
            // straight to the time picker.
            when (MedicationData.getMedicationScheduleType()) {
                ScheduleType.Weekly -> {
                    editMedicationViewModel.stageUpdateIntakeTime.value = UpdateMedIntakeTimeBottomSheet.Stage.EditDay
                }
                else -> {
                    editMedicationViewModel.stageUpdateIntakeTime.value = UpdateMedIntakeTimeBottomSheet.Stage.EditTime
                }
            }
        }

        val optionalBtn = requireView().findViewById<DictionaryButton>(R.id.optionalBtn)
        optionalBtn.setOnClickListener {
            // Cancel is handled by the parent sheet by dismissing it, without sending anything to
            // the server or resetting the popup count.
            declinePopup()
        }
    }

    private fun declinePopup() {
        editMedicationViewModel.stageUpdateIntakeTime.value = UpdateMedIntakeTimeBottomSheet.Stage.Cancel
    }
}
