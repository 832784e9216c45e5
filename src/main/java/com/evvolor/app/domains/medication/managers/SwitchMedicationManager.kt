/*
 * Switches the user's active medication. It disables the current medication on the server, builds
 * a schedule and a dosage for the chosen medication from cached JSON, stores them in the local
 * database and uploads them, then clears old local data and updates preferences, goals and
 * educational content. switchMedication runs these steps in a fixed order and returns false only
 * if disabling or uploading fails; failures in later steps leave the result true. The private
 * helpers read the chosen medication, dosage, weekdays and time from a lateinit field, so they can
 * only run after switchMedication sets it. Callback-based requests become suspend calls through
 * suspendCoroutine and the shared generalCallback, which maps each response to a Resource.
 */
package com.evvolor.app.domains.medication.managers

import android.util.Log
import com.google.gson.Gson
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationData
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.educational.api.EducationalContentRequest
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.FirebaseRecommendationsData
import com.evvolor.app.features.EducationalFeatures
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.DateUtils
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import com.evvolor.medication.api.MedicationRequest
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.medicationToMedicationDosage
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.api.WeightGoalRequest
import com.evvolor.weightlib.model.WeightGoal
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SwitchMedicationManager() {

    /**
     * Set only by switchMedication; any helper that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: SwitchMedicationData

    /**
     * runBlocking holds the calling thread until every step has finished, including the awaited
     * educational refresh request.
     */
    suspend fun switchMedication(mData: SwitchMedicationData): Boolean = runBlocking {
        data = mData

        // Both this call and deleteOldMedicationData read
        // MedicationFeatures.getActiveMedicationId(), so they run before setActiveMedication
        // writes the new id to ACTIVE_MEDICATION_ID.
        val disableMedicationResource = disableMedication()
        if (AppUtils.isFailed(disableMedicationResource)) return@runBlocking false

        val sendMedicationDataResource = sendMedicationData()
        if (AppUtils.isFailed(sendMedicationDataResource)) return@runBlocking false

        // From here on, results are not checked, so the method returns true even if any of these
        // steps fails.
        deleteOldMedicationData()
        setActiveMedication()
        MedicationFeatures.requestUserGoals()
        saveDosageJourney(mData.dosage)
        setUserWeightGoal()
        // The runBlocking scope is passed in so the async content fetch runs inside it; the
        // Boolean result is ignored.
        refreshEducationalContent(this)
        return@runBlocking true
    }

    private fun setUserWeightGoal() {
        Logger.d("SwitchMedicationRepository", "Set weight goal (switch medication)")
        // With no current goal, nothing is sent. Otherwise the existing goal weight and snooze
        // date are sent again. The request is not awaited, so switchMedication can return before
        // the goal update arrives.
        WeightGoalManager.currentGoal?.let { goal ->
            WeightGoalRequest.Set(goal.weightGoal, goal.snoozeDate)
                .enqueue(object: GeneralCallback<JSONObject>() {
                    override fun onResponse(response: JSONObject) {
                        if (AppUtils.isResponseSuccessful(response)) {
                            try {
                                // On success the response is parsed into a WeightGoal and handed
                                // to WeightGoalManager on an IO coroutine.
                                CoroutineScope(Dispatchers.IO).launch {
                                    val weightGoal = Gson().fromJson(response.toString(), WeightGoal::class.java)
                                    WeightGoalManager.updateGoal(weightGoal)
                                }
                            } catch (e: JSONException) {
                                failure("evvolor-error")
                            }
                        } else {
                            failure("evvolor-error")
                        }
                    }

                    override fun failure(message: String?) {
                        Logger.d("SwitchMedicationRepository", "Set weight goal (switch medication): Failed")
                    }
                })
        }
    }

    /**
     * Returns true only when the recommendations refresh succeeds. It first waits for
     * EducationalFeatures.getEducationalContent(), then checks the EDUCATIONAL_CONTENT flag, which
     * counts as false when absent.
     */
    private suspend fun refreshEducationalContent(scope: CoroutineScope): Boolean {
        Logger.d("SwitchMedicationRepository", "Refresh educational lessons")
        scope.async { EducationalFeatures.getEducationalContent() }.await()

        if (!evvolorPreferences.getBoolean("EDUCATIONAL_CONTENT", false)) {
            Logger.d("SwitchMedicationRepository", "Refresh educational content: Failed")
            return false
        }

        Logger.d("SwitchMedicationRepository", "Refresh educational content")

        // Suspends until the callback resumes: true after refreshContent has run, false on any
        // failure path.
        return suspendCoroutine { continuation ->
            EducationalContentRequest.RefreshRecommendations().enqueue(object: GeneralCallback<JSONObject>() {
                override fun onResponse(response: JSONObject) {
                    if (AppUtils.isResponseSuccessful(response)) {
                        try {
                            val data = Gson().fromJson(response.toString(), FirebaseRecommendationsData::class.java)
                            EducationalRecommendationsManager.refreshContent(data)
                            continuation.resume(true)
                        } catch (e: JSONException) {
                            failure("evvolor-error")
                        }
                    } else {
                        failure("evvolor-error")
                    }
                }

                override fun failure(message: String?) {
                    Logger.d("SwitchMedicationRepository", "Refresh educational content: Failed")
                    continuation.resume(false)
                }
            })
        }
    }

    /**
     * The dosage is stored as its string form, so 2.5f is saved as "2.5".
     */
    private fun saveDosageJourney(dosage: Float) {
        Logger.d("SwitchMedicationRepository", "Save dosage from switch medication: $dosage")
        evvolorPreferences.edit().putString("MEDICATION_DOSAGE_JOURNEY", dosage.toString()).apply()
    }

    private fun setActiveMedication() {
        // medicationID must be non-null here; the !! throws NullPointerException otherwise.
        evvolorPreferences.edit().putInt("ACTIVE_MEDICATION_ID", data.medicationID!!).apply()
    }

    /**
     * Removes the database row for the currently active id, the stored take-time data, this week's
     * goal-achieved flag (its key ends with the start-of-week date) and the dosage journey.
     * saveDosageJourney runs later, so the new journey value is not removed.
     */
    private fun deleteOldMedicationData() {
        MedicationsDatabase.getInstance().medications().deleteMedication(MedicationFeatures.getActiveMedicationId())

        evvolorPreferences.edit()
            .remove("MedicationUpdateTakeTimeData")
            .remove("weekly_med_goal_achieved_" + DateUtils.getStartOfWeekDate())
            .remove("MEDICATION_DOSAGE_JOURNEY")
            .apply()
    }

    private suspend fun disableMedication() : Resource<String> {
        Logger.d("SwitchMedicationRepository", "disableMedication")
        val medicationID = MedicationFeatures.getActiveMedicationId()
        val request = MedicationRequest.DisableMedication(medicationID)
        // The request is not wrapped in RenewTokenCallback, unlike sendSchedule and sendDosage.
        return suspendCoroutine { continuation -> request.enqueue(generalCallback(continuation)) }
    }


    private suspend fun sendMedicationData(): Resource<String> {
        // MEDICATION_FIRST_DATA holds a JSON array of Medication objects. If it is absent, an
        // error Resource is returned, and switchMedication stops before any local data is deleted.
        val jsonStr = evvolorPreferences.getString("MEDICATION_FIRST_DATA", null)

        if (jsonStr == null) {
            Logger.d("SwitchMedicationRepository", "medication JSON from OpenFeature is null")
            return Resource.error("","")
        }

        val medications = Gson().fromJson(jsonStr, Array<com.evvolor.medication.models.Medication>::class.java)

        //Get selected medication
        var medication: com.evvolor.medication.models.Medication? = null
        // The first entry whose medicationId equals the chosen id wins; later duplicates are
        // ignored.
        for (m in medications) {
            if (m.medicationId == data.medicationID) {
                medication = m
                break
            }
        }

        // No match yields an error Resource with empty strings, so switchMedication returns false.
        if (medication == null) {
            Logger.d("SwitchMedicationRepository", "medication JSON is null")
            return Resource.error("","")
        }

        val schedule = createMedicationSchedule(medication)
        val dosage = createMedicationDosage(medication)

        // Rows are written locally before the upload, so they remain even when
        // sendMedicationToServer reports an error.
        saveMedicationInDB(schedule, dosage)
        return sendMedicationToServer(schedule, dosage)
    }

    private fun saveMedicationInDB(schedule: MedicationSchedule, dosage: MedicationDosage) {
        // Each single object is wrapped by MedicationsUtils.toList because the DAO inserts take
        // lists.
        MedicationsDatabase.getInstance().medications().insertSchedules(MedicationsUtils.toList(schedule))
        MedicationsDatabase.getInstance().medications().insertDosage(MedicationsUtils.toList(dosage))
    }

    private fun createMedicationDosage(medication: com.evvolor.medication.models.Medication): MedicationDosage {
        val medicationDosage = medicationToMedicationDosage(medication)
        medicationDosage.amount = data.dosage
        // The start date is the current moment, formatted by the toServerString extension from
        // AppUtils.
        medicationDosage.medicationStartDate = with(AppUtils) { Date().toServerString() }
        return medicationDosage
    }

    private fun createMedicationSchedule(medication: com.evvolor.medication.models.Medication): MedicationSchedule {
        // The schedule gets the chosen weekdays and exactly one time, taken from data.time.
        val schedule = MedicationsUtils.convertIDtoMedicationSchedule(medication.medicationId)
        schedule.weekDays = data.weekdays
        schedule.times = listOf(data.time)
        return schedule
    }

    /**
     * Both uploads start together and both are awaited even if one fails. The result is success
     * only when AppUtils accepts both; otherwise the error message comes from the dosage result
     * first, then the schedule result, then an empty string.
     */
    private suspend fun sendMedicationToServer(schedule: MedicationSchedule, dosage: MedicationDosage): Resource<String> = runBlocking {
        // Dosage and schedule are sent concurrently
        val dosageRequest = async { sendDosage(MedicationsUtils.toList(dosage)) }
        val scheduleSchedule = async { sendSchedule(MedicationsUtils.toList(schedule)) }
        val dosageResult = dosageRequest.await()
        val scheduleResult = scheduleSchedule.await()

        return@runBlocking if (AppUtils.isSuccessful(dosageResult) && AppUtils.isSuccessful(scheduleResult)) {
            Log.d("SwitchMedicationRepository", "sendMedicationToServer: success")
            Resource.success("SwitchMedicationRepository")
        } else{
            val message = dosageResult.message ?: scheduleResult.message
            Resource.error(message ?: "", null)
        }
    }

    internal suspend fun sendSchedule(schedule: List<MedicationSchedule>): Resource<String> {
        val request = MedicationRequest.SchedulesStore(schedule)
        Log.d("SwitchMedicationRepository", "sendSchedule()")
        // generalCallback is wrapped in RenewTokenCallback along with the request itself.
        return suspendCoroutine { continuation -> request.enqueue(RenewTokenCallback(generalCallback(continuation), request)) }
    }

    internal suspend fun sendDosage(dosage: List<MedicationDosage>): Resource<String> {
        val request = MedicationRequest.MedicationProfileStore(dosage)
        Log.d("SwitchMedicationRepository", "sendDosage()")
        return suspendCoroutine { continuation -> request.enqueue(RenewTokenCallback(generalCallback(continuation), request)) }
    }

    companion object {

        /**
         * Maps a response to a Resource: success only when AppUtils accepts it, otherwise an error
         * carrying "null-response", "evvolor-error" or the failure message.
         */
        fun generalCallback(continuation: kotlin.coroutines.Continuation<Resource<String>>): GeneralCallback<JSONObject> {
            // A new instance is built for each request, because a continuation can be resumed only
            // once and a second resume throws IllegalStateException.
            return object: GeneralCallback<JSONObject>() {
                override fun onNullResponse() {
                    failure("null-response")
                }

                override fun onResponse(response: JSONObject) {
                    if (AppUtils.isResponseSuccessful(response)) {
                        continuation.resume(Resource.success("SwitchMedicationRepository"))
                    } else {
                        failure("evvolor-error")
                    }
                }

                override fun failure(message: String?) {
                    // The message fills both Resource fields; a null message gives "" as the first
                    // and null as the second.
                    continuation.resume(Resource.error(message ?: "", message))
                }
            }
        }
    }
}
