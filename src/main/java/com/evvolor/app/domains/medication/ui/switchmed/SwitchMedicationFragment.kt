/*
 * Shows the first sheet of the medication-switch flow: a description with confirm and cancel
 * buttons. It takes the SwitchMedicationViewModel scoped to its parent fragment and only reports
 * the user's choice by setting a stage. Confirm leads to MedSelect and cancel leads to Cancel.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.domains.medication.ui.switchmed.SwitchMedicationBottomSheet.Stage
import com.evvolor.app.uilib.BaseBottomSheetFragment
import kotlinx.android.synthetic.main.bottom_sheet_switch_medication.*

class SwitchMedicationFragment :
    BaseBottomSheetFragment(R.layout.bottom_sheet_switch_medication) {

    private lateinit var viewModel: SwitchMedicationViewModel

    override fun getAppScreenName(): String = "Switch Medication Prescription"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if there is no parent fragment; sharing the parent's store keeps the stage in one
        // view model.
        viewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(SwitchMedicationViewModel::class.java)

        description.setTextKey("Switch_med_text")
        confirmBtn.setOnClickListener { viewModel.setStage(Stage.MedSelect) }
        cancelBtn.setOnClickListener { viewModel.setStage(Stage.Cancel) }
    }
}
