/*
 * A multi-step medication-switch flow runs inside this bottom sheet, driven by a stage value held
 * in a sheet-scoped view model. Each stage change swaps in the matching child fragment and decides
 * whether the back arrow shows. The back arrow sets the previous stage, which runs the same
 * observer again. Reaching Done shows a loading dialog, starts the switch request and dismisses
 * the sheet straight away. The result is handled later on the host activity's scope: success
 * updates the strategy and hides the bottom bar, and failure shows an error dialog.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.lifecycle.lifecycleScope
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.domains.medication.managers.MedicationTOVManager
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.hp.bottomBar.BottomBarType
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.medication.models.Medication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evvolor.com.widgets.EvvolorImageView

class SwitchMedicationBottomSheet : AnalyticsBaseBottomSheet() {

    /**
     * Nine of the eleven stages map to a child fragment; Cancel only dismisses the sheet and Done
     * starts the switch request.
     */
    enum class Stage {
        Intro, MedSelect, Verify, NoSupport, Consent, MedConfiguration, DayOfWeek, Time, Dosage, Cancel, Done
    }

    companion object {
        // Switching is offered only from Saxenda to a stored Wegovy entry, when the feature flag is on
        fun enableSwitch(): Boolean {
            val preferences = getEvvolorPreferences().getString("MEDICATION_FIRST_DATA", null)
            // With no stored value the function returns false; otherwise the string is parsed as a
            // JSON array of Medication entries.
            preferences?.let { med ->
                val gson = Gson()
                val medication = gson.fromJson(med, Array<Medication>::class.java)
                val hasOntempoPreference = medication.any { it.medicationId == MedicationData.Wegovy.id }
                // All four conditions must hold, and the boolean preference reads as false when it
                // was never written.
                val canEnabled = MedicationFeatures.activeMedicationId == MedicationData.Saxenda.id && hasOntempoPreference && MedicationFeatures.isMedicationOpen() && getEvvolorPreferences().getBoolean("SWITCH_MEDICATION_OF", false)
                return canEnabled
            }
            return false
        }
    }

    private lateinit var viewModel: SwitchMedicationViewModel
    private lateinit var bottomBarViewModel: BottomBarViewModel

    override fun getSegmentTag() = arrayListOf("switch_medication")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This view model lives only as long as this sheet, while the bottom-bar view model is
        // shared with the activity so that completion can change the activity's bottom bar.
        viewModel = ViewModelProvider(this).get()
        bottomBarViewModel = ViewModelProvider(requireActivity()).get()
        val topBackBtn = view.findViewById<EvvolorImageView>(R.id.topBackBtn)
        val close = view.findViewById<EvvolorImageView>(R.id.close)

        viewModel.observeStage(viewLifecycleOwner) { stage ->
            when (stage) {
                Stage.Intro -> {
                    replaceFragment(SwitchMedicationFragment())
                }
                Stage.MedSelect -> {
                    replaceFragment(SelectMedicationFragment())
                }
                Stage.Verify -> {
                    replaceFragment(VerifySwitchMedicationFragment())
                }
                Stage.NoSupport -> {
                    replaceFragment(NoSupportMedicationFragment())
                }
                Stage.Consent -> {
                    replaceFragment(SwitchMedicationConsentFragment())
                }
                Stage.MedConfiguration -> {
                    replaceFragment(MedicationConfigurationIntroFragment())
                }
                Stage.DayOfWeek -> {
                    replaceFragment(MedicationDaysOfWeekFragment())
                }
                Stage.Time -> {
                    replaceFragment(MedicationTimeFragment())
                }
                Stage.Dosage -> {
                    replaceFragment(MedicationDosageFragment())
                }
                Stage.Cancel -> {
                    dismiss()
                }
                Stage.Done -> {
                    switchMedication()
                }
            }
            // The stages that show the arrow are exactly the ones the click handler below can step
            // back from.
            topBackBtn.visibility = when (stage) {
                Stage.MedSelect, Stage.Verify, Stage.DayOfWeek, Stage.Time, Stage.Dosage -> View.VISIBLE
                else -> View.GONE
            }
        }

        // Back moves one stage at a time, for example Dosage to Time to DayOfWeek to
        // MedConfiguration, where the arrow hides again; DayOfWeek returns to MedConfiguration,
        // not to Consent.
        topBackBtn.setOnClickListener {
            when (viewModel.getStage()) {
                Stage.MedSelect -> {
                    viewModel.setStage(Stage.Intro)
                }
                Stage.Verify -> {
                    viewModel.setStage(Stage.MedSelect)
                }
                Stage.DayOfWeek -> {
                    viewModel.setStage(Stage.MedConfiguration)
                }
                Stage.Time -> {
                    viewModel.setStage(Stage.DayOfWeek)
                }
                Stage.Dosage -> {
                    viewModel.setStage(Stage.Time)
                }
                else -> {}
            }
        }

        topBackBtn.apply {
            // These calls only set the segment names used for analytics on the two buttons.
            with(AnalyticsUtils) { setSegmentName(AnalyticsUtils.Button.BACK) }
        }

        close.apply {
            with(AnalyticsUtils) { setSegmentName(AnalyticsUtils.Button.CLOSE) }
        }
    }

    private fun switchMedication() {
        val loadingDialog = EvvolorLoadingDialog(requireContext(), Dictionary.get("Loading_sending_data"))
        loadingDialog.showFull()
        // The host activity's scope outlives this sheet, which is dismissed before the result arrives.
        val hostScope = requireActivity().lifecycleScope
        // The callback may arrive on any thread, so the result is handled on the main dispatcher,
        // where it is safe to touch dialogs and LiveData.
        viewModel.switchMedication() {
            hostScope.launch(Dispatchers.Main) {
                completion(it)
                loadingDialog.dismiss()
            }
        }
        // The sheet closes before the result arrives, so completion later runs against a sheet
        // that has already been dismissed.
        dismiss()
    }

    /**
     * On success the strategy is updated and the bottom bar is set to None; on failure only the
     * error dialog is shown and nothing else changes.
     */
    fun completion(result: Boolean) {
        if (result) {
            MedicationTOVManager.updateStrategy()
            bottomBarViewModel.bottomBarType.value = BottomBarType.None
        } else {
            showErrorDialog()
        }
    }

    private fun showErrorDialog() {
        // After the dismissal in switchMedication the sheet may be detached, which leaves context
        // null, so the app-wide context from Core is used instead.
        ErrorDialog(
            context ?: Core.getInstance().context,
            ErrorTypes.GENERAL,
            Dictionary.get("Blocker_error_message_header"),
            Dictionary.get("Blocker_error_message_body"),
            Dictionary.get("Ok_button"),
            popupName = "failed switch medication"
        ).showDialog()
    }
}
