/*
 * Final step of the medication switch: a picker lists the dosages supplied by the shared
 * SwitchMedicationViewModel. On confirm, the picker's selected index is saved and the stage is set
 * to Done. The shared picker layout is adjusted so that only the single confirm button bar, a
 * title and the mg unit label are visible.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.ellipsize
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.segment.SegmentVersion

class MedicationDosageFragment :
    BaseBottomSheetFragment(R.layout.bottom_sheet_picker) {

    override fun getAppScreenName(): String {
        return "Medication Set Dosage"
    }

    private lateinit var viewModel: SwitchMedicationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Same parent-scoped instance as the other step sheets, so the saved dosage and stage
        // reach the host.
        viewModel = ViewModelProvider(parentFragment!!).get(SwitchMedicationViewModel::class.java)
        setViews()

        val dosages = viewModel.getDosageList()
        initPicker(dosages)

        requireView().findViewById<DictionaryButton>(R.id.confirmBtnNoCancel).apply {
            this.segmentVersion = SegmentVersion.VERSION2
            this.setOnClickListener {
                // The picker value is an index into the dosage list, not the dosage text, so
                // saveDosage receives a position.
                viewModel.saveDosage(requireView().findViewById<EvvolorPicker>(R.id.picker).value)
                viewModel.setStage(SwitchMedicationBottomSheet.Stage.Done)
            }
        }
    }

    private fun initPicker(dosages: List<String>) {
        val unit = requireView().findViewById<DictionaryTextView>(R.id.unit)
        unit.setTextKey("mg_label")
        with(AppUtils) {
            unit.show()
        }

        val picker = requireView().findViewById<EvvolorPicker>(R.id.picker)
        picker.minValue = 0
        // Indices run from 0 to size minus 1; for three dosages the range is 0..2, and an empty
        // list gives a maxValue of -1.
        picker.maxValue = dosages.size - 1
        picker.value = 0
        // Labels are shortened with ellipsize(30) for display only; the selected index still
        // points at the full entry.
        picker.displayedValues = dosages.map {
            it.ellipsize(30)
        }.toTypedArray()
    }

    private fun setViews() {
        with(AppUtils) {
            // Swaps the cancel-capable button bar for the single confirm bar, whose
            // confirmBtnNoCancel is wired above.
            requireView().findViewById<View>(R.id.bottomButtonsWithCancel).hide()
            requireView().findViewById<ImageView>(R.id.insideBackAction).hide()
            requireView().findViewById<CheckBox>(R.id.checkboxPicker).hide()

            requireView().findViewById<View>(R.id.bottomButtonsWithoutCancel).show()
        }

        requireView().findViewById<DictionaryTextView>(R.id.title)
            .let {
                it.setTextKey("Medications_dosage_header")
            }
    }
}
