/*
 * A bottom sheet for quickly reporting the current medication. Its screen depends on the status of
 * an item published by OneDefaultMedicationViewModel. One observer stores the item, maps its
 * status to a stage and writes that stage into EditReportMedicationViewModel. A second observer on
 * the stage swaps the child fragment in the same way EditReportBottomSheet does, with an added
 * QuickReport screen. Because the item is stored before the stage is set, the stage observer
 * always sees the latest item. On every resume the day view model's date is reset to the current
 * time.
 */
package com.evvolor.app.domains.medication.ui.bottomsheet

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.model.EditReportMedicationViewModel
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.MedicationItem
import com.evvolor.app.domains.medication.model.onedefault.OneDefaultMedicationViewModel
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.medication.models.MedicationMeasurement

import java.util.Calendar

@StabilityInferred(parameters = 0)
class MedicationQuickReportBottomSheet : BaseBottomSheet() {
    /**
     * These fields stay null until onViewCreated assigns them, which is why later reads use !! or
     * a null check.
     */
    private var medicationsDayViewModel: OneDefaultMedicationViewModel? = null
    private var editMedicationViewModel: EditReportMedicationViewModel? = null
    /**
     * This holds the latest item from the quick report observer. The Edit, QuickReport and Info
     * branches build their fragments from it.
     */
    private var medicationItem: MedicationItem? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        medicationsDayViewModel = ViewModelProvider(this).get(
            OneDefaultMedicationViewModel::class.java
        )
        editMedicationViewModel = ViewModelProvider(this).get(
            EditReportMedicationViewModel::class.java
        )
        val topBackBtn = view.findViewById<View>(R.id.topBackBtn)
        // The !! throws a NullPointerException if getQuickReportItem() returns null instead of a
        // LiveData.
        medicationsDayViewModel!!.getQuickReportItem()!!
            .observe(viewLifecycleOwner, Observer { _medicationItem: MedicationItem? ->
                this.medicationItem = _medicationItem
                // The status is mapped to a stage. Undefined or Removed leads to the quick report
                // form, and Taken or Skipped leads to the edit form. A null item or any other
                // status leads to Done, which dismisses the sheet. For example, an item whose
                // status is Skipped opens EditReportFragment.
                val stage = when (_medicationItem?.status) {
                    MedicationMeasurement.Status.Undefined,
                    MedicationMeasurement.Status.Removed -> EditReportBottomSheet.Stage.QuickReport
                    MedicationMeasurement.Status.Taken,
                    MedicationMeasurement.Status.Skipped-> EditReportBottomSheet.Stage.Edit
                    else -> EditReportBottomSheet.Stage.Done
                }
                // setValue must be called on the main thread. When the stage observer below is
                // active, it runs for this new value.
                editMedicationViewModel!!.stage.setValue(stage)
            })

        editMedicationViewModel!!.stage.observe(
            viewLifecycleOwner,
            Observer stage@{
                when (it) {
                    // Edit and Info need an item. If medicationItem is still null, they change
                    // nothing.
                    EditReportBottomSheet.Stage.Edit -> medicationItem?.let { medicationItem ->
                        replaceFragment(
                            EditReportFragment(
                                medicationItem
                            )
                        )
                    }
                    // Unlike Edit and Info, QuickReport builds its fragment even when
                    // medicationItem is null, and passes the nullable value through.
                    EditReportBottomSheet.Stage.QuickReport -> replaceFragment(
                        MedicationQuickReportFragment(
                            medicationItem
                        )
                    )
                    EditReportBottomSheet.Stage.Info -> {
                        medicationItem?.let { medicationItem ->
                            val medicationInfoFragment = MedicationInfoFragment()
                            val bundle = bundleOf(
                                "MED_ID" to medicationItem.id,
                                "MED_IMAGE_ID" to MedicationData.getMedicationImageId(medicationItem.id)
                            )
                            medicationInfoFragment.arguments = bundle
                            replaceFragment(medicationInfoFragment)
                        }
                    }
                    // A null stage matches no branch, so it only hides the back button.
                    EditReportBottomSheet.Stage.Done -> dismiss()
                }
                topBackBtn.visibility =
                    if (it === EditReportBottomSheet.Stage.Info) View.VISIBLE
                    else View.GONE
            })

        // Back always moves to Edit, whatever the item's status, and Edit does nothing while no
        // item has arrived.
        topBackBtn.setOnClickListener { editMedicationViewModel!!.stage.setValue(
            EditReportBottomSheet.Stage.Edit) }
    }

    override fun onResume() {
        super.onResume()
        // The null check skips the date update if onViewCreated has not yet created the view
        // model.
        if (medicationsDayViewModel != null) {
            medicationsDayViewModel!!.setDate(Calendar.getInstance().time)
        }
    }

    /**
     * The new fragment replaces the one currently in the container, and commit() applies the
     * change asynchronously.
     */
    private fun replaceFragment(fragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }
}
