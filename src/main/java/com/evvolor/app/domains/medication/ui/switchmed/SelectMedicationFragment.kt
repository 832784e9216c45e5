/*
 * Lets the user pick the medication to switch to from the list cached in preferences, then routes
 * the flow on confirm. The list is built once in onViewCreated, and the picker callback uses its
 * indices to set the button label and the shared view model's selectedMedication. On confirm, a
 * real medication leads to Verify with its id stored; anything else leads to NoSupport.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.evvolor.app.R as AppR
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.medication.models.Medication
import evvolor.com.widgets.EvvolorButton

@StabilityInferred(parameters = 0)
class SelectMedicationFragment : BaseBottomSheetFragment(R.layout.bottom_sheet_select_medication) {
    lateinit var viewModel: SwitchMedicationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parent = (parentFragment as ViewModelStoreOwner)
        viewModel = ViewModelProvider(parent).get(SwitchMedicationViewModel::class.java)

        requireView().findViewById<DictionaryTextView>(AppR.id.description).setTextKey("Switch_med_select_title")

        val list = getMedicationsList()

        requireView().findViewById<EvvolorButton>(AppR.id.medicationsSpinner).apply {
            text = Dictionary.get("Select_label")
            setOnClickListener {
                // Picking the Select or Other row sets selectedMedication to null, because those
                // entries carry no medication, and confirm then goes to NoSupport.
                BottomSheetHelpers.openBottomSheetPicker(
                    title = Dictionary.get("Switch_medications_header"),
                    null,
                    context = it.context,
                    list = list,
                    0,
                    selected = { index: Int ->
                        requireView().findViewById<EvvolorButton>(AppR.id.medicationsSpinner)
                            .text = list[index].toString()
                        viewModel.selectedMedication = list[index].medication
                    },
                )
            }
        }

        requireView().findViewById<DictionaryButton>(AppR.id.confirmBtn).setOnClickListener {
            // medicationId is written only on this path. The NoSupport path leaves any earlier
            // value in place.
            val stage = viewModel.selectedMedication?.let {
                viewModel.medicationId = it.medicationId
                SwitchMedicationBottomSheet.Stage.Verify
            } ?: kotlin.run {
                SwitchMedicationBottomSheet.Stage.NoSupport
            }

            viewModel.setStage(stage)
        }
    }

    private fun getMedicationsList(): List<MedicationSelect> {
        val other = MedicationSelect(Options.OtherMedication.id)
        val select = MedicationSelect(Options.SelectOption.id)

        // A missing preference or a null parse result gives no entries, so the list falls back to
        // just the Select and Other rows.
        val data = getEvvolorPreferences().getString("MEDICATION_FIRST_DATA", null)?.let {
            Gson().fromJson(it, Array<Medication>::class.java)?.let { arrayData ->
                arrayData.map { m -> MedicationSelect(m.medicationId, m) }
                    .filter { m ->
                        m.medication?.medicationId != MedicationFeatures.activeMedicationId
                    }
            }
        }

        // Example: stored medications A, B and C with B active give [Select, A, C, Other]. Index 0
        // is always the placeholder and the last index is always Other.
        return listOf(select) + (data ?: emptyList()) + listOf(other)
    }

    override fun getAppScreenName() = "Choose Medication"

    /**
     * Ids 0 and -1 mark the two rows that have no medication. For real medications, toString uses
     * the medication first, so their ids never reach Options.get.
     */
    private enum class Options(val id: Int, val textKey: String) {
        OtherMedication(id = 0, textKey = "Switch_another_med"),
        SelectOption(id = -1, textKey = "Select_label");

        companion object {
            fun get(id: Int): Options? = values().find { it.id == id }
        }
    }

    class MedicationSelect(
        private val id: Int,
        val medication: Medication? = null
    ) {
        /**
         * The label is the dictionary text for the medication's header key. When there is no
         * medication, it uses the option's text key instead.
         */
        override fun toString(): String {
            return Dictionary.get(
                medication?.let {
                    MedicationData.getMedicationHeaderKey(it.medicationId)
                } ?: handleOptions(id)
            )
        }

        private fun handleOptions(id: Int): String {
            // An id that matches no option yields an empty key.
            return Options.get(id)?.textKey ?: ""
        }
    }
}
