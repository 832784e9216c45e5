/*
 * Shows an error illustration and text saying the chosen medication is not supported, as one step
 * of the switch-medication flow. Its view model comes from the parent fragment's store. Its only
 * action, the confirm button, moves that shared flow to the Cancel stage.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R as AppR
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

@StabilityInferred(parameters = 0)
class NoSupportMedicationFragment : BaseBottomSheetFragment(R.layout.bottom_sheet_no_support_med) {
    private lateinit var viewModel: SwitchMedicationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if there is no parent fragment. Scoping to the parent shares state with the other
        // steps of the flow.
        val parent = (parentFragment as ViewModelStoreOwner)
        viewModel = ViewModelProvider(parent).get(SwitchMedicationViewModel::class.java)

        setUI()

        requireView().findViewById<DictionaryButton>(AppR.id.confirmBtn).setOnClickListener {
            viewModel.setStage(SwitchMedicationBottomSheet.Stage.Cancel)
        }
    }

    /**
     * The image, description and title are all set in code from a drawable and dictionary keys,
     * not taken from the layout.
     */
    private fun setUI() {
        requireView().findViewById<EvvolorImageView>(AppR.id.image)
            .setImageResource(R.drawable.ill_clipboard_error)
        requireView().findViewById<DictionaryTextView>(AppR.id.description).setTextKey("No_support_meds_text")
        requireView().findViewById<DictionaryTextView>(AppR.id.title).setTextKey("No_support_meds_header")
    }

    override fun getAppScreenName() = "Unsupported Medications"
}
