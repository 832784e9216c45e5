/*
 * Holds the switch-medication sheet's selections and its current stage, which starts at Intro. The
 * sheet sets the stage and observes it through LiveData. The dosage is set only by index into the
 * selected medication's dose list. switchMedication packages the fields with the active medication
 * ID and hands them to the manager off the main thread.
 */
package com.evvolor.app.domains.medication.model.switchmed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvolor.app.domains.medication.managers.SwitchMedicationManager
import com.evvolor.app.domains.medication.ui.switchmed.SwitchMedicationBottomSheet
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.medication.models.Medication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SwitchMedicationViewModel : ViewModel() {
    var medicationId: Int? = null
    var dosage = 0f
        private set
    var time = ""
    var weekdays: List<Int>? = null
    var selectedMedication: Medication? = null
    private val stage = MutableLiveData<SwitchMedicationBottomSheet.Stage>()
    private val switchMedManager: SwitchMedicationManager = SwitchMedicationManager()

    /**
     * Assigning LiveData.value must happen on the main thread.
     */
    fun setStage(stage: SwitchMedicationBottomSheet.Stage) {
        this.stage.value = stage
    }

    fun getStage(): SwitchMedicationBottomSheet.Stage? {
        return stage.value
    }

    fun observeStage(lifecycleOwner: LifecycleOwner, action: (stage: SwitchMedicationBottomSheet.Stage) -> Unit) {
        stage.observe(lifecycleOwner) {
            action(it)
        }
    }

    fun getDosageList(): List<String> {
        return medicationId?.let { MedicationFeatures.getDoses(it) } ?: emptyList()
    }

    fun saveDosage(idx: Int) {
        // idx must be a valid position in the list from getDosageList; with no medicationId the
        // dosage resets to 0.
        dosage = medicationId?.let { MedicationFeatures.getDoses(it)[idx].toFloat() } ?: 0f
    }

    fun switchMedication(completion: (success: Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val switchData = SwitchMedicationData(medicationId, MedicationFeatures.getActiveMedicationId(),
                weekdays, time, dosage)
            val success = switchMedManager.switchMedication(switchData)
            // completion runs on the IO dispatcher thread, so callers must switch threads before
            // touching views.
            completion(success)
        }
    }

    init {
        stage.value = SwitchMedicationBottomSheet.Stage.Intro
    }
}
