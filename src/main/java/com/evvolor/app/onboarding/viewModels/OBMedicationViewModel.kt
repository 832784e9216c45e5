/*
 * Collects the onboarding medication choices (time, start date, dosage and weekday) and sends them
 * as a dosage profile and a schedule. The init block reads a stored dosage in the background to
 * use as the default dosage. The getters read each screen's saved choice, keyed by that fragment's
 * simple class name, and fall back to a default. sendDataToServer reads the cached medication
 * list, writes the schedule and dosage to the local database, and then sends two requests. Their
 * two results are merged into one LiveData.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.Weekday
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.onboarding.fragments.OBMedDateFragment
import com.evvolor.app.onboarding.fragments.OBMedDaysOfWeekFragment
import com.evvolor.app.onboarding.fragments.OBMedDosageFragment
import com.evvolor.app.onboarding.fragments.OBMedTimePickerFragment
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import com.evvolor.logger.Logger
import com.evvolor.medication.api.MedicationRequest.MedicationProfileStore
import com.evvolor.medication.api.MedicationRequest.SchedulesStore
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.Medication
import com.evvolor.medication.models.ScheduleType
import com.evvolor.medication.medicationToMedicationDosage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import org.json.JSONObject

class OBMedicationViewModel: BaseRegistrationViewModel() {
    /**
     * Read once, when the view model is built. saveWeekdaysByScheduleType uses this copy, while
     * sendDataToServer looks up MedicationFeatures.activeMedicationId again at send time.
     */
    val medicationID = MedicationFeatures.activeMedicationId

    /**
     * Day IDs for the schedule. For a daily schedule this is 1..7. While it is empty,
     * sendDataToServer derives it from the schedule type.
     */
    var weekDays: List<Int> = emptyList()

    private val TAG = "OBMedicationViewModel"

    private var dosageFromDb = 0.0

    init {
        // Runs on the IO dispatcher. Until it finishes, dosageFromDb stays 0.0, so getDosage falls
        // back to 0.0. An empty dosage list also leaves it at 0.0.
        viewModelScope.launch(Dispatchers.IO) {
            val dosageList = MedicationsDatabase.getInstance().medications().getAllDosagesSync()
            val dosageValue = dosageList.firstOrNull()
            dosageFromDb = dosageValue?.amount?.toDouble() ?: 0.0
        }
    }

    fun getTime() : String {
        // The stored choice must be a String, because the cast throws otherwise. With no choice
        // saved, the current time formatted by Utils.timeFormat is used.
        return getScreenChoice(OBMedTimePickerFragment::class.java.simpleName, Utils.timeFormat(Date(), true)) as String
    }

    fun getTimeTypeDate() : Date {
        return Utils.parseTime(getTime())
    }


    fun getStartDate() : String {
        // Returns the start date in the server string format. It defaults to today when no date
        // was picked.
        return getScreenChoice(OBMedDateFragment::class.java.simpleName, Utils.convertDateToServerString(Date())) as String
    }
    fun getStartDateTypeDate() : Date {
        return Utils.convertServerStringToDate(getStartDate())
    }

    fun getDosage() : Float {
        // Dosage choices are stored as Double and narrowed here. For example, a stored 2.5 becomes
        // 2.5f.
        return (getScreenChoice(OBMedDosageFragment::class.java.simpleName, dosageFromDb) as Double).toFloat()
    }

    fun getSelectedDay(): Weekday? {
        // The stored Double is truncated to an ID, so 3.0 looks up Weekday 3. The 0.0 default is
        // looked up the same way, and getById may return null.
        return (getScreenChoice(OBMedDaysOfWeekFragment::class.java.simpleName, 0.0) as Double).let {
            Weekday.getById(it.toInt())
        }


    }

    /**
     * Returns the merged LiveData at once. All database, preference and network work happens later
     * in the coroutine below.
     */
    override fun sendDataToServer(): LiveData<Resource<String>> {
        Logger.d(TAG, "sendDataToServer() start")
        val resultLD = MutableLiveData<Resource<String>>()
        // Kept separate from resultLD, so that each request reports into its own source of the
        // merged result.
        val scheduleResultLD = MutableLiveData<Resource<String>>()
        // The result is success only when both requests succeed, and error as soon as either
        // fails. Otherwise it stays loading.
        val combinedResult: LiveData<Resource<String>> =
            resultLD.combineWith(scheduleResultLD) { result, scheduleResult ->
                if (result?.status == Status.SUCCESS && scheduleResult?.status == Status.SUCCESS) {
                    return@combineWith Resource.success(result.data)
                } else if (result?.status == Status.ERROR || scheduleResult?.status == Status.ERROR) {
                    Logger.e(TAG, "sendDataToServer() ERROR")
                    // The error message and data come from the profile request when it failed,
                    // else from the schedules request.
                    val failed = if (result?.status == Status.ERROR) result else scheduleResult
                    return@combineWith Resource.error(failed?.message ?: "", failed?.data)
                }
                // This branch also covers the case where neither request has reported yet, because
                // null statuses match neither condition above.
                return@combineWith Resource.loading(null)
            }

        // Runs on IO because it reads preferences and writes to the Room-style database.
        viewModelScope.launch(Dispatchers.IO) {
            val medicationJSON = getEvvolorPreferences().getString("MEDICATION_FIRST_DATA", null)
            if (medicationJSON != null) {
                // Parses the cached JSON array with Gson and picks the entry whose medicationId
                // matches the active ID. If nothing matches, nothing is sent.
                val medications = Gson().fromJson(medicationJSON, Array<Medication>::class.java)
                val medication = medications.firstOrNull() { it.medicationId == MedicationFeatures.activeMedicationId }
                if (medication != null) {
                    // If the schedule type is neither Daily nor Weekly, or no weekday was chosen,
                    // weekDays stays empty and the schedule is saved with no days.
                    if (weekDays.isEmpty()) {
                        saveWeekdaysByScheduleType()
                    }
                    val medicationSchedule = MedicationsUtils.convertIDtoMedicationSchedule(medication.medicationId)
                    // The schedule takes this view model's days and a single time, which is the
                    // chosen time.
                    medicationSchedule.weekDays = weekDays
                    medicationSchedule.times = listOf(getTime())
                    // The schedule is stored locally before any request is made, so the database
                    // keeps it even if the requests fail.
                    MedicationsDatabase.getInstance().medications().insertSchedules(MedicationsUtils.toList(medicationSchedule))
                    val medicationDosage = medicationToMedicationDosage(medication)
                    medicationDosage.amount = getDosage()
                    medicationDosage.medicationStartDate = getStartDate()
                    // Keeps the chosen amount in preferences as well as in the dosage row.
                    saveDosageJourney(medicationDosage.amount)
                    MedicationsDatabase.getInstance().medications().insertDosage(MedicationsUtils.toList(medicationDosage))
                    val profileRequest: ApiRequest<JSONObject> = MedicationProfileStore(MedicationsUtils.toList(medicationDosage))
                    // The profile request reports through SendDataCallbackWithResult into
                    // resultLD.
                    profileRequest.enqueue(
                        RenewTokenCallback(
                            SendDataCallbackWithResult(resultLD),
                            profileRequest))

                    val schedulesRequest: ApiRequest<JSONObject> = SchedulesStore(MedicationsUtils.toList(medicationSchedule))
                    // This request is enqueued right after the profile request, without waiting
                    // for it. The merged LiveData makes their completion order irrelevant.
                    schedulesRequest.enqueue(
                        RenewTokenCallback(
                            SendDataCallbackWithResult(scheduleResultLD),
                            schedulesRequest))
                    Logger.d(TAG, "sendDataToServer() end")
                } else {
                    Logger.d(TAG, "medication JSON is null")
                }
            } else {
                Logger.d(TAG, "medication JSON from OpenFeature is null")
            }
        }

        return combinedResult
    }

    private fun saveDosageJourney(f: Float) {
        Logger.d(TAG, "Save dosage from OB: $f")
        // The Float is stored as text, so 2.5f is saved as "2.5".
        getEvvolorPreferences().edit().putString("MEDICATION_DOSAGE_JOURNEY",
            f.toString()).apply()
    }

    fun saveWeekdaysByScheduleType() {
        // Daily fills every day 1 through 7. Weekly uses only the selected day, and keeps the old
        // list if no day is selected. Any other type changes nothing.
        when (MedicationData.getMedicationScheduleType(medicationID)) {
            ScheduleType.Daily -> weekDays = (1..7).toMutableList()
            ScheduleType.Weekly -> { getSelectedDay()?.let { weekDays = listOf(it.dayID) } }
            else -> {}
        }
    }
}
