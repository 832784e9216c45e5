/*
 * ViewModel behind a staged flow for editing one sensor reminder and saving it to the server.
 * setCurrentItem must run first, because it copies the reminder, picks the stage list and
 * frequencies from its type, and positions the stage iterator. Each setter then changes the copied
 * item in place and calls updateValue, which notifies the LiveData observers and pushes the item
 * to the StateFlow. goToNextStage and goToPreviousStage walk the iterator and fall back to Done.
 */
package com.evvolor.app.domains.cgm.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.cgm.models.CgmFlowStages
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.models.SensorReminderModel.SensorReplacementFrequency
import com.evvolor.app.domains.cgm.models.SensorReminderType
import com.evvolor.app.domains.cgm.models.flowStages
import com.evvolor.app.domains.cgm.models.frequencyStages
import com.evvolor.app.domains.cgm.repository.CgmNotificationSchedules
import com.evvolor.app.domains.cgm.views.reportFlows.replacement.CGMReplacementDayFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.ListCustomIterator
import com.evvolor.app.util.listCustomIterator
import com.evvolor.app.util.update
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SensorsReminderViewModel : ViewModel() {

    val currentStage = MutableLiveData<CgmFlowStages>()
    val currentItem = MutableLiveData<SensorReminderModel>()
    /**
     * Null until setCurrentItem fills it from the reminder type's flow stages.
     */
    var stages: List<CgmFlowStages>? = null
        private set
    /**
     * Reading this before setCurrentItem throws UninitializedPropertyAccessException.
     */
    lateinit var frequencies: List<SensorReplacementFrequency>
    /**
     * When true, both navigation methods jump straight to Done and skip the stage list.
     */
    var isSingleTask = false

    private val _currentItemFlow = MutableStateFlow<SensorReminderModel?>(null)
    val currentItemFlow: StateFlow<SensorReminderModel?>
        get() = _currentItemFlow.asStateFlow()

    /**
     * When this is null, navigation always resolves to Done.
     */
    private var listIterator: ListCustomIterator<CgmFlowStages>? = null


    fun setCurrentItem(sensorReminderModel: SensorReminderModel, stages: CgmFlowStages?) {
        // Later setters edit this copy, not the caller's instance.
        currentItem.value = sensorReminderModel.copy()

        this.stages = sensorReminderModel.type.flowStages
        // An explicit stage wins; otherwise the flow starts at the type's first stage, and first()
        // throws if that list is empty.
        currentStage.value = stages ?: this.stages?.first()
        listIterator = this.stages!!.listCustomIterator(stages)

        frequencies = sensorReminderModel.type.frequencyStages
    }

    fun setDay(day: CGMReplacementDayFragment.SensorReplacementReminderDay) {
        with(AppUtils) {
            // Uses the current date when there is no CGM model or it has no end date.
            val endDate = CgmFeatureInstance.cgmModel?.endDate?.toDate() ?: Date()
            // The reminder date is derived from the end date using day.count and is stored in
            // server string format.
            currentItem.value?.date = endDate.subtract(6, day.count).toServerString()
        }
        currentItem.value?.day = day
        updateValue()
    }

    fun setDate(date: String) {
        currentItem.value?.date = date
        updateValue()
    }

    fun setTime(time: String, isSecondTime: Boolean) {
        // A second time makes sendDataToServer add an extra Sleep reminder.
        if (isSecondTime) currentItem.value?.secondTime = time
        else currentItem.value?.time = time
        updateValue()
    }

    fun setFrequency(frequency: SensorReplacementFrequency) {
        currentItem.value?.frequency = frequency
        updateValue()
    }

    fun setItem(sensorReminderModel: SensorReminderModel) {
        currentItem.value = sensorReminderModel.copy()
        updateValue()
    }

    fun enable() {
        currentItem.value?.enabled = true
        updateValue()
    }

    fun toggleEnabled() {
        currentItem.value?.enabled = !currentItem.value?.enabled!!
        updateValue()
    }

    private fun updateValue() {
        // Changing a field in place does not notify LiveData observers, so the update happens
        // here.
        currentItem.update()

        viewModelScope.launch {
            _currentItemFlow.emit(currentItem.value)
        }
    }

    /**
     * Returns right away, and the callback posts the result later; with no current item, the
     * returned LiveData never receives a value.
     */
    fun sendDataToServer(): LiveData<Resource<String>> = MutableLiveData<Resource<String>>().apply {
        currentItem.value?.also { nullSafeItem ->
            viewModelScope.launch(Dispatchers.IO) {
                // For example, an item with secondTime "22:00" is saved as two reminders: the
                // original and a Sleep reminder at 22:00.
                val request = CgmNotificationSchedules.Save(
                    listOfNotNull(
                        nullSafeItem.copy(),
                        if (nullSafeItem.secondTime != null)
                            createSecondReminder(nullSafeItem) else null))
                request.enqueue(RenewTokenCallback(
                    SendDataCallbackWithResult(this@apply, request),
                    request))
            }
        }
    }


    /**
     * Copies the reminder as Sleep type, moves secondTime into time and clears secondTime so that
     * time is not split again.
     */
    private fun createSecondReminder(it: SensorReminderModel): SensorReminderModel {
        return with(AppUtils) {
            it.copy(
                type = SensorReminderType.ReminderType.Sleep,
                time = it.secondTime ?: Date().toServerTime(),
                secondTime = null
            )
        }
    }

    /**
     * With stages [A, B, C] starting at A, calls give B, then C, and then Done once nextOrNull
     * returns null.
     */
    fun goToNextStage() {
        val stage = if (isSingleTask) {
            // If task is single task: go straight to Done
            CgmFlowStages.Done
        } else {
            // If flow has other tasks: move to the next item on the tasks list,
            // if no more items to show, set stage to Done
            listIterator?.nextOrNull() ?: CgmFlowStages.Done
        }

        currentStage.value = stage
    }

    /**
     * When previousOrNull returns null, as before the first stage, the flow also ends at Done.
     */
    fun goToPreviousStage() {
        val stage = if (isSingleTask) {
            // If task is single task: go straight to Done
            CgmFlowStages.Done
        } else {
            // If flow has other tasks: move to the previous item on the tasks list,
            // if no more items to show, set stage to Done
            listIterator?.previousOrNull() ?: CgmFlowStages.Done
        }

        currentStage.value = stage
    }
}
