/*
 * Shows the opening step of the medication-switch bottom sheet: it fills the image, title and
 * description from fixed dictionary keys. Its confirm button moves the shared
 * SwitchMedicationViewModel to the DayOfWeek stage, and the parent sheet then shows the next step.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

class MedicationConfigurationIntroFragment :
    BaseBottomSheetFragment(R.layout.bottom_sheet_med_config_intro) {

    override fun getAppScreenName(): String {
        return "Set Medication"
    }

    private lateinit var viewModel: SwitchMedicationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the parent fragment, so each step shares one instance and
        // one stage; the !! throws if this sheet is not hosted in a fragment.
        viewModel = ViewModelProvider(parentFragment!!).get(SwitchMedicationViewModel::class.java)
        setUI()
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            viewModel.setStage(SwitchMedicationBottomSheet.Stage.DayOfWeek)
        }
    }

    private fun setUI() {
        requireView().findViewById<EvvolorImageView>(R.id.image).setImageResource(R.drawable.background_med_config_intro)

        val description = requireView().findViewById<DictionaryTextView>(R.id.description)
        // Text comes from dictionary keys rather than literal strings, so the shown wording
        // depends on the dictionary entries.
        description.setTextKey("OB_T4_text_weightMed")

        val title = requireView().findViewById<DictionaryTextView>(R.id.title)
        title.setTextKey("OB_T4_title_weightMed")
    }
}
