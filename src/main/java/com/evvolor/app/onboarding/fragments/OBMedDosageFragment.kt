/*
 * Shows a picker of the dose values offered for the current medication and stores the chosen one
 * as a number. The medication ID comes from the activity-scoped OBMedicationViewModel. The same
 * dose list sets the picker's starting position and, on save, maps the picked index back to a
 * value. Next and back return to the summary when the summary started the edit, and next saves
 * first.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.onboarding.fragments.base.OBBasePickerListFragment
import com.evvolor.app.onboarding.viewModels.OBMedicationViewModel

class OBMedDosageFragment : OBBasePickerListFragment() {
    private lateinit var oBMedicationViewModel: OBMedicationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned here so the medication ID is available before onViewCreated and initViews read
        // it.
        oBMedicationViewModel = ViewModelProvider(requireActivity()).get(OBMedicationViewModel::class.java)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The picker starts at the dose chosen before, or at index 0 when it is not in the list.
        val doses = MedicationFeatures.getDoses(oBMedicationViewModel.medicationID)
        // Each dose string is parsed to Float before it is compared with the stored dosage, so
        // "0.50" and a stored 0.5 match.
        initPicker(doses , doses.indexOfFirst { it.toFloat() == oBMedicationViewModel.getDosage() })
        initViews()
    }

    override fun nextSelected(position: Int) {
        //If we are filling in the medication info from summary screen then we go back to summary screen
        if(OBMedSummaryFragment.isShouldGoToSummaryScreen()){
            save()
            goToSpecific(OBMedSummaryFragment::class.java)
        }else{
            super.nextSelected(position)
        }
    }

    override fun backSelected() {
        if(OBMedSummaryFragment.isShouldGoToSummaryScreen()){
             goToSpecific(OBMedSummaryFragment::class.java)

        }else{
            super.backSelected()

        }

    }

    private fun initViews() {
        setUiComponents(
            R.drawable.ic_ob_injection,
            MedicationData.getMedicationHeaderKey(oBMedicationViewModel.medicationID),
            "Medications_dosage_header",
            "Medical_intake_warning"
        )
    }

    override fun getAppScreenName(): String {
        return "Medication Set Dosage"
    }

    override fun save() {
        super.save()
        // getValue() indexes the same dose list the picker was built from, and that entry is
        // parsed to Double, so "2.5" is saved as 2.5.
        saveScreenChoice(
            (MedicationFeatures.getDoses(oBMedicationViewModel.medicationID)
                .get(getValue()) as String).toDouble()
        )
    }
}
