package com.evvolor.medication.api

import androidx.lifecycle.MutableLiveData
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import com.evvolor.medication.HealthProfile
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.max
import org.json.JSONObject

class CallBackMedicationsClass {

    internal class HealthProfileCallback(private val liveData: MutableLiveData<Resource<String>>) :
        GeneralCallback<JSONObject>() {
        override fun onNullResponse() {
            super.onNullResponse()
            failure("onNullResponse")
        }

        override fun onResponse(response: JSONObject) {
            // A body carrying "evvolor_error" is reported through failure with an empty message, and
            // nothing is parsed or saved.
            if (response.has("evvolor_error")) {
                failure("")
                return
            }
            // Parsing and saving run on the calling thread. Success is posted only after save returns.
            val healthProfile = Gson().fromJson(response.toString(), HealthProfile::class.java)
            healthProfile.save()
            liveData.value = Resource.success("HealthProfile")
        }

        override fun failure(msg: String?) {
            liveData.value = Resource.error(msg ?: "", "HealthProfile")
        }
    }

    /**
     * onResponse function is called when a successful response comes from server
     * Function Store received data to database
     *
     *
     * failure function is called when a message comes from server which has the "evvolor_error" key
     * Function update UI
     */
    internal class MedicationHistoryCallback(private val liveData: MutableLiveData<Resource<String>>) :
        GeneralCallback<JSONObject>() {
        override fun onNullResponse() {
            super.onNullResponse()
            failure("onNullResponse")
        }

        override fun onResponse(response: JSONObject) {
            if (response.has("evvolor_error")) {
                failure("")
                return
            }
            // Parsing and database writes run on the io scheduler. The LiveData is then set on the
            // main thread, either to success or to the thrown error's text.
            Completable.fromAction {
                // This stays empty when "reports" is missing or empty, and saveMaxDosage then finds no
                // journey goal.
                var measurements: List<MedicationMeasurement> = emptyList()
                val reports = response.optJSONArray("reports")
                val dao = MedicationsDatabase.getInstance().medications()

                if (reports != null && reports.length() > 0) {
                    measurements = MedicationMeasurement.parse(reports)
                    dao.insertMeasurements(measurements)
                }

                val scheduleUpdates = response.optJSONArray("schedule_updates")
                if (scheduleUpdates != null && scheduleUpdates.length() > 0) {
                    val schedules = MedicationSchedule.parse(scheduleUpdates)
                    dao.insertSchedules(schedules)
                }

                val dosageUpdates = response.optJSONArray("dosage_updates")
                if (dosageUpdates != null && dosageUpdates.length() > 0) {
                    val dosages = MedicationDosage.parse(dosageUpdates)
                    // This reads the measurements parsed above from the same response, so it has to
                    // come after the reports block.
                    saveMaxDosage(dosages, measurements)
                    dao.insertDosage(dosages)
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    liveData.value = Resource.success("MedicationHistory")
                }) { throwable: Throwable -> failure(throwable.toString()) }
        }

        /**
         * This stores the larger of the highest dosage amount and the highest measured dosage amount
         * as a float string. For example, dosages 2 and 5 with measurements up to 7 store "7.0".
         */
        private fun saveMaxDosage(
            dosages: List<MedicationDosage>,
            measurements: List<MedicationMeasurement>
        ) {
            val goal = dosages.maxByOrNull { it.amount }?.amount
            val journeyGoal = measurements.maxByOrNull { it.dosageAmount }?.dosageAmount

            // Saved only when both a dosage goal and a journey goal exist
            val maxGoal = goal?.let { dosageGoal -> journeyGoal?.let { max(dosageGoal.toFloat(), it.toFloat()) } }
            maxGoal?.let {
                Core.getInstance()
                    .sharedPreferences
                    .edit()
                    .putString("MEDICATION_DOSAGE_JOURNEY", it.toString())
                    .apply()
            }
        }

        /**
         * The message is logged before the error is posted under the "MedicationHistory" tag. This
         * also receives the text of any exception thrown while parsing or inserting.
         */
        override fun failure(msg: String?) {
            Logger.d("mMedicationHistoryCallback", "Failed! $msg")
            liveData.value = Resource.error(msg ?: "", "MedicationHistory")
        }
    }

    internal class MedicationsAchievedGoalsCallback(private val liveData: MutableLiveData<Resource<String>>) :
        GeneralCallback<JSONObject>() {
        override fun onNullResponse() {
            super.onNullResponse()
            failure("onNullResponse")
        }

        /**
         * A "evvolor_error" body fails with an empty message before any database work starts.
         */
        override fun onResponse(response: JSONObject) {
            if (response.has("evvolor_error")) {
                failure("")
                return
            }
            // Goals are parsed and inserted on the io scheduler, and the result is delivered on the
            // main thread. A missing or empty "goals" array still reports success.
            Completable.fromAction {
                val goals = response.optJSONArray("goals")
                val dao = MedicationsDatabase.getInstance().medications()

                if (goals != null && goals.length() > 0) {
                    dao.insertMedicationAchievedGoals(MedicationAchievedGoals.parse(goals))
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    liveData.value = Resource.success("MedicationsAchievedGoalsGet")
                }) { throwable: Throwable -> failure(throwable.toString()) }
        }

        /**
         * This also receives the throwable text from a failed parse or insert.
         */
        override fun failure(msg: String?) {
            Logger.d("MedicationsAchievedGoalsGet", "Failed! $msg")
            liveData.value = Resource.error(msg ?: "", "MedicationsAchievedGoalsGet")
        }
    }

    internal class MedicationsGoalsCallback(private val liveData: MutableLiveData<Resource<String>>) :
        GeneralCallback<JSONObject>() {
        override fun onNullResponse() {
            super.onNullResponse()
            failure("onNullResponse")
        }

        override fun onResponse(response: JSONObject) {
            if (response.has("evvolor_error")) {
                failure("")
                return
            }
            // Both arrays are written in one action: "goals" as user goals, then "user_goals" as
            // achieved goals. If the first insert throws, the second is skipped and failure is
            // reported.
            Completable.fromAction {
                val goals = response.optJSONArray("goals")
                val dao = MedicationsDatabase.getInstance().medications()

                if (goals != null && goals.length() > 0) {
                    dao.insertMedicationUserGoals(MedicationUserGoals.parse(goals))
                }
                val userGoals = response.optJSONArray("user_goals")
                if (userGoals != null && userGoals.length() > 0) {
                    dao.insertMedicationAchievedGoals(MedicationAchievedGoals.parse(userGoals))
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // This posts the same "MedicationsAchievedGoalsGet" tag as the achieved-goals
                    // callback, on success and on failure alike.
                    liveData.value = Resource.success("MedicationsAchievedGoalsGet")
                }) { throwable: Throwable -> failure(throwable.toString()) }
        }

        override fun failure(msg: String?) {
            Logger.d("MedicationsAchievedGoalsGet", "Failed! $msg")
            liveData.value = Resource.error(msg ?: "", "MedicationsAchievedGoalsGet")
        }
    }

    internal class MedicationsUserGoalsCallback(private val liveData: MutableLiveData<Resource<String>>) :
        GeneralCallback<JSONObject>() {
        override fun onNullResponse() {
            super.onNullResponse()
            failure("onNullResponse")
        }

        /**
         * A "evvolor_error" body fails with an empty message before any database work starts.
         */
        override fun onResponse(response: JSONObject) {
            if (response.has("evvolor_error")) {
                failure("")
                return
            }
            // Goals are parsed and inserted on the io scheduler, and the result is delivered on the
            // main thread. A missing or empty "goals" array still reports success.
            Completable.fromAction {
                val goals = response.optJSONArray("goals")
                val dao = MedicationsDatabase.getInstance().medications()

                if (goals != null && goals.length() > 0) {
                    dao.insertMedicationUserGoals(MedicationUserGoals.parse(goals))
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    liveData.value = Resource.success("MedicationsUserGoalsCallback")
                }) { throwable: Throwable -> failure(throwable.toString()) }
        }

        /**
         * This also receives the throwable text from a failed parse or insert.
         */
        override fun failure(msg: String?) {
            Logger.d("MedicationsUserGoalsCallback", "Failed! $msg")
            liveData.value = Resource.error(msg ?: "", "MedicationsUserGoalsCallback")
        }
    }
}
