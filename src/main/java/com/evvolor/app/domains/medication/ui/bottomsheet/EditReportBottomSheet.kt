/*
 * A bottom sheet for editing a medication report that swaps the child fragment in its fragment
 * container to match the stage held by an EditReportMedicationViewModel. The stage Edit shows the
 * edit form for the given item, Info shows the medication info screen for it, and Done closes the
 * sheet. The top back button is shown only on Info and sets the stage back to Edit. Both view
 * models come from ViewModelProvider(this), so they are scoped to this sheet.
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
import com.evvolor.app.domains.medication.model.MedicationsDayViewModel
import com.evvolor.app.uilib.BaseBottomSheet

@StabilityInferred(parameters = 0)
class EditReportBottomSheet(private val medicationItem: MedicationItem) : BaseBottomSheet() {

    /**
     * Each stage selects one child screen. This sheet has no branch for QuickReport, so that value
     * changes no fragment and only hides the back button.
     */
    enum class Stage {
        Edit, QuickReport, Info, Done
    }

    private lateinit var medicationsDayViewModel: MedicationsDayViewModel
    private lateinit var editMedicationViewModel: EditReportMedicationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        medicationsDayViewModel = ViewModelProvider(this).get(MedicationsDayViewModel::class.java)
        editMedicationViewModel = ViewModelProvider(this).get(EditReportMedicationViewModel::class.java)
        // The day view model is pointed at this item's id before any stage is observed.
        medicationsDayViewModel.medicationId = medicationItem.id
        val topBackBtn = view.findViewById<View>(R.id.topBackBtn)
        // With viewLifecycleOwner, the observer runs while the view is started and first receives
        // any stage already set. A null or QuickReport stage falls into the else branch and leaves
        // the current child in place.
        editMedicationViewModel.stage.observe(
            viewLifecycleOwner,
            Observer<Stage?> { stage: Stage? ->
                when (stage) {
                    Stage.Edit -> replaceFragment(EditReportFragment(medicationItem))
                    Stage.Info -> {
                        val medicationInfoFragment = MedicationInfoFragment()
                        val bundle = bundleOf(
                            "MED_ID" to medicationItem.id,
                            "MED_IMAGE_ID" to MedicationData.getMedicationImageId(medicationItem.id)
                        )
                        medicationInfoFragment.arguments = bundle
                        replaceFragment(medicationInfoFragment)
                    }
                    Stage.Done -> dismiss()
                    else -> {}
                }
                // This runs for every value, null included, so the button is hidden on each stage
                // but Info.
                topBackBtn.visibility = if (stage === Stage.Info) View.VISIBLE else View.GONE
            }
        )
        // Setting Edit replaces the info screen with a new EditReportFragment for the same item,
        // not the earlier instance.
        topBackBtn.setOnClickListener {
            editMedicationViewModel.stage.setValue(
                Stage.Edit
            )
        }
    }

    /**
     * replace removes whatever fragment is in the container. commit() applies the change
     * asynchronously.
     */
    private fun replaceFragment(fragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }
}
