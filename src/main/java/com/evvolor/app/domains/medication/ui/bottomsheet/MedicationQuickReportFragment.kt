package com.evvolor.app.domains.medication.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.medication.adapter.onedefault.OneDefaultMedicationAdapter
import com.evvolor.app.domains.medication.model.EditReportMedicationViewModel
import com.evvolor.app.domains.medication.model.MedicationItem
import com.evvolor.app.domains.medication.model.onedefault.OneDefaultMedicationViewModel
import com.evvolor.medication.models.MedicationMeasurement

/**
 * The quick report of MedicationQuickReportBottomSheet: today's dose with take and skip. Once reported,
 * the sheet's item changes status and the sheet moves on to the edit stage.
 */
class MedicationQuickReportFragment(private val medicationItem: MedicationItem?) :
    AnalyticsFragment(R.layout.fragment_medication_quick_report) {

    override fun getScreenName() = "Medication quick report"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet's view models, so a report here reaches the sheet's item and stage.
        val medicationsDayViewModel = ViewModelProvider(requireParentFragment())[OneDefaultMedicationViewModel::class.java]
        val editMedicationViewModel = ViewModelProvider(requireParentFragment())[EditReportMedicationViewModel::class.java]
        val report = { item: MedicationItem, status: MedicationMeasurement.Status ->
            medicationsDayViewModel.reportMedication(item, item.timeUi, item.date, status)
        }

        view.findViewById<RecyclerView>(R.id.quickReportRV).adapter = OneDefaultMedicationAdapter(
            { editMedicationViewModel.stage.value = EditReportBottomSheet.Stage.Edit },
            { report(it, MedicationMeasurement.Status.Taken) },
            { report(it, MedicationMeasurement.Status.Skipped) },
            listOfNotNull(medicationItem).toMutableList()
        )
    }
}
