/*
 * Holds the edit state of one medication report (dosage, intake time, weekdays, status) and writes
 * changed dosage and schedule rows to the local database before sending them to the server.
 * setInitialData should run first, because it sets the one-time flags that decide what
 * sendDataToServer sends and which schedule fields saveScheduleInDB overwrites. Each send method
 * returns LiveData of Resource, which is handed to that request's callback wrapper. Dosage saving
 * and dosage sending share a Mutex, so the send reads from the database only after the local
 * dosage update has finished. stage and stageUpdateIntakeTime hold the current stage of the two
 * bottom sheets and start at Edit and Details.
 */
package com.evvolor.app.domains.medication.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvolor.app.domains.medication.managers.UpdateIntakeTimeManager
import com.evvolor.app.domains.medication.ui.bottomsheet.EditReportBottomSheet
import com.evvolor.app.domains.medication.ui.bottomsheet.UpdateMedIntakeTimeBottomSheet
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.domains.medication.util.MedicationsUtils.toList
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.medication.api.MedicationRequest.MedicationProfileStore
import com.evvolor.medication.api.MedicationRequest.SchedulesStore
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.ScheduleType

import java.util.Date

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EditReportMedicationViewModel : ViewModel() {

    val stage = MediatorLiveData<EditReportBottomSheet.Stage>()
    val stageUpdateIntakeTime = MediatorLiveData<UpdateMedIntakeTimeBottomSheet.Stage>()

    /**
     * Set by setInitialData. isOneTimeDosage suppresses the dosage send. The two schedule flags
     * stop saveScheduleInDB from overwriting the stored times or weekdays.
     */
    var isOneTimeDosage = false
    var isOneTimeSchedule = false
    var isOneTimeDateSchedule = false

    var takenDosage = 0F
    var takenTime: String = ""
    var takenDate: Date = Date()
    var weekdays: List<Int>? = null
    var reportedFor: Date? = null
        private set

    var status: MedicationMeasurement.Status = MedicationMeasurement.Status.Undefined
    /**
     * Starts as the active medication id until setInitialData replaces it with the item's id.
     */
    var medicationId: Int = MedicationFeatures.getActiveMedicationId()
        private set

    private val mutex = Mutex()

    init {
        stage.value = EditReportBottomSheet.Stage.Edit
        stageUpdateIntakeTime.value = UpdateMedIntakeTimeBottomSheet.Stage.Details
    }

    fun setInitialData(item: MedicationItem, isOneTimeDosage: Boolean) {
        this.isOneTimeDosage = isOneTimeDosage
        takenDosage = item.dosage
        // True if either the dosage or the item's time is one-time.
        isOneTimeSchedule = isOneTimeDosage || item.hasOtTime
        takenTime = item.timeUi
        // Requires a weekly schedule whatever the other conditions are; for example, a reported
        // item on a non-weekly schedule gives false.
        isOneTimeDateSchedule = (isOneTimeDosage || MedicationsUtils.isReportedStatus(item.status.ordinal) ||
            item.hasOtDate) && MedicationsUtils.isScheduleType(item.id, ScheduleType.Weekly)
        weekdays = item.weekdaysOrOneTimeDate
        medicationId = item.id
        status = item.status
        reportedFor = item.reportedFor
        takenDate = item.date
    }

    private fun getDateString(): String = Utils.convertDateToServerString(Date())

    /**
     * Compares against the edited values, but takes status from the argument rather than the
     * stored field. Weekdays use list equality, so null against an empty list counts as a change.
     */
    fun isDataChanged(item: MedicationItem, status: MedicationMeasurement.Status): Boolean {
        val isDosageChanged = item.dosage != takenDosage
        val isTimeChanges = item.timeUi != takenTime
        val isStatusChanged = item.status != status
        val isWeekdaysChanged = item.weekdaysOrOneTimeDate != weekdays
        return isDosageChanged || isTimeChanges || isStatusChanged || isWeekdaysChanged
    }

    fun sendDataToServer() {
        // send to server edit event only if user didn't create the one time event
        if (!isOneTimeSchedule || !isOneTimeDateSchedule) {
            UpdateIntakeTimeManager.resetData()
            sendTimeToServer()
        }
        // send to server edit dosage event only if user didn't create the one time event
        if (!isOneTimeDosage) {
            sendDosageToServer()
        }
    }

    private fun saveDosageInDB() {
        // UNDISPATCHED runs this in the caller's thread up to its first suspension, so the lock is
        // taken before sendDosageToServer launches its own coroutine, and that coroutine waits
        // here.
        viewModelScope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            mutex.withLock { withContext(Dispatchers.IO) {
                val medicationId = medicationId
                val dosage = MedicationsDatabase.getInstance()
                    .medications()
                    .getMedicationDosageById(medicationId)
                val takenDosage = takenDosage
                // When no dosage row exists, nothing is written.
                dosage?.amount = takenDosage
                dosage?.updatedAtLocal = Utils.convertDateToServerString(Date())
                dosage?.let { MedicationsDatabase.getInstance().medications().insertDosage(listOf(it)) }
            } }
        }
    }

    fun sendDosageToServer(): LiveData<Resource<String>> {
        saveDosageInDB()
        // Returned at once; it gets a value only after the enqueued request reports back.
        val mediatorLiveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch(Dispatchers.IO) {
            mutex.withLock {
                val dosage = MedicationsDatabase.getInstance()
                    .medications()
                    .getMedicationDosage(medicationId, getDateString())
                    .let { listOf(it) }
                val request = MedicationProfileStore(dosage)
                request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(mediatorLiveData), request))
            }
        }
        return mediatorLiveData
    }

    /**
     * Runs in the caller's context; sendTimeToServer calls it on Dispatchers.Default. Only
     * updatedAtLocal is always refreshed.
     */
    private fun saveScheduleInDB() {
        val dateString = getDateString()
        val currentDao = MedicationsDatabase.getInstance()
            .medications()

        val schedule = currentDao.getMedicationSchedule(medicationId, dateString)
        schedule?.let { sched ->
            sched.updatedAtLocal = dateString
            if (!isOneTimeSchedule) {
                // Replaces the whole times list with the one edited time.
                sched.times = takenTime.let { time -> listOf(time) }
            }
            if (!isOneTimeDateSchedule) {
                // May store null if setInitialData never ran.
                sched.weekDays = weekdays
            }
        }
        // With no schedule row for today, nothing is saved.
        schedule?.let { MedicationsDatabase.getInstance().medications().insertSchedules(it.toList()) }
    }

    fun sendTimeToServer(): LiveData<Resource<String>> {
        val mediatorLiveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Default) {
                // Saving first means the row read next already holds the edited time and weekdays.
                saveScheduleInDB()
                val schedule = MedicationsDatabase.getInstance()
                    .medications()
                    .getMedicationSchedule(medicationId, getDateString())
                    ?.let { listOf(it) } ?: return@withContext mediatorLiveData.postValue(Resource.error(""))
                val request = SchedulesStore(schedule)
                request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(mediatorLiveData), request))
            }
        }
        return mediatorLiveData
    }

    fun getLastMedicationSchedule(medicationId: Int = MedicationFeatures.getActiveMedicationId()):
        LiveData<MedicationSchedule> {
            // The date is fixed when this is called, not when the LiveData is observed.
            val dateString = Utils.convertDateToServerString(Date())

            return MedicationsDatabase.getInstance()
                .medications()
                .getLiveMedicationSchedule(medicationId, dateString)
    }
}
