/*
 * Registers, at construction, handlers that react to the server's medication-tracking feature
 * response and to login-time values, and stores what they receive in shared preferences and the
 * medications database. When the stored flag is on, the feature handler saves two sub-flags and
 * parses the available medications. On an IO thread it writes them as raw JSON, search items,
 * database rows and per-medication dosage sets. Back on the main thread it either fetches history
 * and health profile or reports success at once. Companion helpers read the active medication id,
 * dosage lists and sub-feature switches back from the same preferences.
 */
package com.evvolor.app.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import com.google.gson.Gson
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.util.AppUtils
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.encryption.EncryptionIntField
import com.evvolor.logger.Logger
import com.evvolor.medication.medicationToMedicationSearchItem
import com.evvolor.medication.api.CallBackMedicationsClass.HealthProfileCallback
import com.evvolor.medication.api.CallBackMedicationsClass.MedicationHistoryCallback
import com.evvolor.medication.api.CallBackMedicationsClass.MedicationsAchievedGoalsCallback
import com.evvolor.medication.api.CallBackMedicationsClass.MedicationsUserGoalsCallback
import com.evvolor.medication.api.MedicationGoalsApi.MedicationsAchievedGoalsGet
import com.evvolor.medication.api.MedicationGoalsApi.MedicationsUserGoalsGet
import com.evvolor.medication.api.MedicationRequest.HealthProfileGet
import com.evvolor.medication.api.MedicationRequest.MedicationReportsGet
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.Medication
import com.evvolor.medication.models.MedicationSearchItem

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.json.JSONArray
import org.json.JSONObject

class MedicationFeatures {
    val TAG = "MedicationFeatures"

    init {
        // This runs before any listener is registered. Because saveDosageJourney uses runBlocking,
        // construction waits for the database read whenever tracking is already enabled in
        // preferences.
        saveDosageJourney()

        OpenFeaturesManager
            .getInstance()
            .addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
                override fun getKey(): String {
                    // The same string is the preference key read in handle and in
                    // isMedicationOpen, so the boolean stored under it gates both the parsing
                    // below and the later history and goal requests.
                    return "MEDICATION_TRACKING"
                }

                override fun handle(responseObj: JSONObject) {
                    val key = getKey()
                    // When the stored flag is false or absent, the response is ignored: no
                    // sub-flags are saved and no on-fly listener is registered.
                    if (evvolorPreferences.getBoolean(key, false)) {
                        // org.json throws JSONException here if "data" or "available_medications"
                        // is missing, before anything is saved.
                        val data: JSONObject = responseObj.getJSONObject("data")
                        val avail: JSONArray = data.getJSONArray("available_medications")

                        // Both sub-flags use optBoolean, so a missing key stores false rather than
                        // leaving an older value.
                        saveEditIntakeTimeOF(data)
                        saveSwitchMedicationOF(data)

                        Logger.d(TAG, "addOnFlyLoginListenerListener: MedicationReportsGet")
                        Logger.d(TAG, "Start $key")

                        // This LiveData is handed to the login listener before the background work
                        // runs. The subscribe callbacks or the combined history and health profile
                        // requests later set its result.
                        val reportsResource: MutableLiveData<Resource<String>> = MutableLiveData()

                        LoginListenersManager.getInstance()
                            .addOnFlyLoginListenerListener(object : LoginListenersManager.LoginListenerCallback("MedicationReportsGet") {
                                override fun handle(jsonObject: Any?): LiveData<Resource<String>> {
                                    Logger.d(TAG, "handle() MedicationReportsGet")
                                    return reportsResource
                                }
                            })

                        // Order inside the action: raw JSON to preferences, Gson parse, search
                        // items, medication rows, dosage sets. A throw at any step skips the later
                        // steps but keeps what was already written, and it lands in the error
                        // callback.
                        Completable
                            .fromAction {
                                evvolorPreferences
                                    .edit()
                                    .putString("MEDICATION_FIRST_DATA", avail.toString())
                                    .apply()

                                val arr: Array<Medication> = Gson()
                                    .fromJson(avail.toString(), Array<Medication>::class.java)

                                saveMedicationSearchItems(arr)

                                MedicationsDatabase
                                    .getInstance()
                                    .medications()
                                    .insertAvailableMedicationsIgnore(arr.toList())

                                Logger.d(TAG, "Saved Available Medications in DB")

                                saveMedicationDosages(arr)
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Logger.d(TAG, "Saved")

                                // This re-reads the same preference that was checked before the
                                // work started.
                                if (isMedicationOpen()) {
                                    requestMedicationHistory(reportsResource)
                                } else {
                                    Logger.d(TAG, "No Medication Tracking")
                                    reportsResource.postValue(Resource.success("HealthProfile_MedicationHistory"))
                                }
                            }) { e: Throwable ->
                                reportsResource.postValue(Resource.error("", "HealthProfile_MedicationHistory"))
                                Logger.e(TAG, "Failed", e)
                            }
                    }
                }
            })

        LoginListenersManager
            .getInstance()
            .addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback("medication_schedule_info") {
                override val key: String
                    get() = "medication_schedule_info"

                // The payload must be a String; a null or any other type makes the cast throw
                // instead of returning a result.
                override fun handle(jsonObject: Any?): LiveData<Resource<String>> {
                    evvolorPreferences
                        .edit()
                        .putString("medication_schedule_info", jsonObject as String)
                        .apply()

                    // The write is applied asynchronously, but the returned LiveData already holds
                    // success.
                    return MutableLiveData(Resource.success("medication_schedule_info"))
                }
            })

        LoginListenersManager
            .getInstance()
            .addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback("active_medication_id") {
                override val key: String
                    get() = "active_medication_id"

                // The payload must be an Int. It is stored under ACTIVE_MEDICATION_ID, which
                // activeMedicationId and insureActiveMedication read later.
                override fun handle(jsonObject: Any?): LiveData<Resource<String>> {
                    evvolorPreferences
                        .edit()
                        .putInt("ACTIVE_MEDICATION_ID", jsonObject as Int)
                        .apply()

                    return MutableLiveData(Resource.success(key))
                }
            })

        LoginListenersManager
            .getInstance()
            .addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback("MEDICATION_GOALS") {
                override fun handle(jsonObject: Any?): LiveData<Resource<String>> {
                    // Goals are fetched only when tracking is on. Otherwise the listener reports
                    // success without any request.
                    return if (isMedicationOpen()) {
                        requestMedicationGoals()
                    } else {
                        MutableLiveData(Resource.success("MEDICATION_GOALS"))
                    }
                }
            })
    }

    private fun saveEditIntakeTimeOF(data: JSONObject) {
        val editGoalEnabled: Boolean = data.optBoolean("medication_schedule_edit_intake_time_enabled", false)

        Logger.d(TAG, "Weight goal edit enabled = $editGoalEnabled")

        evvolorPreferences
            .edit()
            .putBoolean(
                "MEDICATION_SCHEDULE_EDIT_INTAKE_TIME",
                editGoalEnabled
            )
            .apply()
    }

    private fun saveSwitchMedicationOF(data: JSONObject) {
        // A missing "switch_medication_enabled" key is treated as false and stored as such.
        val switchEnabled = data.optBoolean("switch_medication_enabled", false)

        Logger.d(TAG, "Switch medication enabled = $switchEnabled")

        evvolorPreferences
            .edit()
            .putBoolean(
                "SWITCH_MEDICATION_OF",
                switchEnabled
            )
            .apply()
    }

    // Stores the highest dosage found in the saved reports, or null when there are none.
    private fun saveDosageJourney() {
        // When tracking is off nothing runs, and any previously stored journey value stays.
        // runBlocking holds the calling thread until the IO coroutine finishes.
        if (isMedicationOpen()) {
            runBlocking {
                launch(Dispatchers.IO) {
                    // maxByOrNull returns null for an empty list. Passing null to putString
                    // removes the key, so an empty report table clears any stored journey. With
                    // dosages 0.25 and 1.0, the string form of 1.0 is stored.
                    val maxDosage = MedicationsDatabase.getInstance().medications().getMedicationMeasurementsSync()
                        .maxByOrNull { it.dosageAmount }

                    Logger.d(TAG, "Save max dosage from reports: ${maxDosage?.dosageAmount}")

                    evvolorPreferences
                        .edit()
                        .putString(
                            "MEDICATION_DOSAGE_JOURNEY",
                            maxDosage?.dosageAmount?.toString()
                        )
                        .apply()
                }
            }
        }
    }

    private fun saveMedicationDosages(medications: Array<Medication>) {
        // associate keeps the last entry for a repeated medicationId. availableDosage values are
        // lists that are flattened; for example, lists [0.25, 0.5] and [1.0] become "0.25", "0.5",
        // "1.0".
        val map: Map<Int, List<String>> = medications
            .associate {
                val dosages: List<String>? =
                    it.availableDosage?.values
                        ?.flatten()
                        ?.map { d -> d.toString() }

                // A medication without availableDosage still gets an empty list. setDoses then
                // writes an empty set, and getDoses returns an empty list for it rather than the
                // defaults.
                val value: List<String> = dosages ?: listOf()

                it.medicationId to value
            }

        setDoses(map)

        Logger.d(TAG, "Saved list of medications dosages in preferences")
    }

    private fun saveMedicationSearchItems(medications: Array<Medication>) {
        val ms: MutableList<MedicationSearchItem> = mutableListOf()
        
        medications.forEach {
            ms.add(medicationToMedicationSearchItem(it))
        }

        // The placeholder is added before the insert, so the active medication always has a search
        // item row after this call.
        insureActiveMedication(ms)

        MedicationsDatabase.getInstance()
            .medications()
            .insertMedicationSearchItemsIgnore(ms.toList())

        Logger.d(TAG, "Saved list of MedicationsSearchItem in DB")
    }

    // Adds a placeholder entry with default dosages when the active medication is not in the list.
    private fun insureActiveMedication(list: MutableList<MedicationSearchItem>) {
        // The lookup compares against the id currently stored in preferences, which the
        // active_medication_id login listener may have changed.
        val activeMedication = list.firstOrNull { it.medicationId == activeMedicationId }

        if (activeMedication == null) {
            list.add(MedicationSearchItem().apply {
                medicationId = activeMedicationId
                _unitId = EncryptionIntField(0)
                // The default dosage strings are parsed to Double for the search item; getDoses
                // returns the same defaults as strings.
                availableDosages = ArrayList(MedicationData.getDefaultDosages().map { it.toDouble() })
            })
        }
    }

    private fun requestMedicationHistory(liveData: MutableLiveData<Resource<String>>) {
        // This local TAG shadows the class field, which is why the error log below names the outer
        // TAG explicitly.
        val TAG = "MEDICATION_TRACKING"
        Logger.d(TAG, "requestMedicationHistory")

        val healthProfileResource = MutableLiveData<Resource<String>>()
        val historyResource = MutableLiveData<Resource<String>>()

        // Both requests are enqueued at once. Their callbacks fill the two resources in whatever
        // order the responses arrive.
        HealthProfileGet().enqueue(HealthProfileCallback(healthProfileResource))

        MedicationReportsGet().enqueue(MedicationHistoryCallback(historyResource))

        // Success needs both sources to succeed. Any error wins over loading. A source that has
        // not emitted yet is null and keeps the result at loading. The combined result is what
        // the login listener's LiveData receives; observing it needs the main thread.
        historyResource.combineWith(healthProfileResource) { data1, data2 ->
            Logger.d(TAG, "${data1?.data} = ${data1?.status}, ${data2?.data} = ${data2?.status}")

            if (data1?.status == Status.SUCCESS && data2?.status == Status.SUCCESS) {
                Resource.success("HealthProfile_MedicationHistory")
            } else if (data1?.status == Status.ERROR || data2?.status == Status.ERROR) {
                Logger.e(this@MedicationFeatures.TAG, "requestMedicationHistory() ERROR")
                Resource.error("", "HealthProfile_MedicationHistory")
            } else {
                Resource.loading("HealthProfile_MedicationHistory")
            }
        }.observeForever { liveData.value = it }
    }

    /**
     * Unlike the history request, the combined LiveData is returned directly, so the login manager
     * observes it. For example, user goals SUCCESS with achieved goals ERROR gives error, while
     * user goals SUCCESS with achieved goals not yet emitted gives loading.
     */
    private fun requestMedicationGoals(): LiveData<Resource<String>> {
        val TAG = "MEDICATION_GOALS"

        val userGoalsResource = MutableLiveData<Resource<String>>()
        val achievedGoalsResource = MutableLiveData<Resource<String>>()

        MedicationsUserGoalsGet().enqueue(MedicationsUserGoalsCallback(userGoalsResource))
        MedicationsAchievedGoalsGet().enqueue(MedicationsAchievedGoalsCallback(achievedGoalsResource))

        return userGoalsResource.combineWith(achievedGoalsResource) { data1, data2 ->
            Logger.d(TAG, "${data1?.data} = ${data1?.status}, ${data2?.data} = ${data2?.status}")

            if (data1?.status == Status.SUCCESS && data2?.status == Status.SUCCESS) {
                Resource.success("MEDICATION_GOALS")
            } else if (data1?.status == Status.ERROR || data2?.status == Status.ERROR) {
                Logger.e(this@MedicationFeatures.TAG, "requestMedicationGoals() ERROR")
                Resource.error("", "MEDICATION_GOALS")
            } else {
                Resource.loading("MEDICATION_GOALS")
            }
        }
    }

    companion object {
        /**
         * The value is read from preferences on every access, so it follows the latest
         * active_medication_id payload; 2 is returned when nothing is stored.
         */
        val activeMedicationId: Int
            /**
             * The JVM name avoids a signature clash between this property getter and the
             * getActiveMedicationId function below.
             */
            @JvmName("activeMedicationIdPref") get() = evvolorPreferences.getInt("ACTIVE_MEDICATION_ID", 2)

        fun getActiveMedicationId() = activeMedicationId

        /**
         * The first three names are enabled only for the "novocare" app type and the next two only
         * for other types. For example, "MEDICATION_TABS" on a novocare build returns false, and
         * any unlisted name returns the caller's default.
         */
        fun getSubFeature(featureName: String, default: Boolean): Boolean {
            return when (featureName) {
                "MED_INFO_IMAGE",
                "QUICK_REPORT_EDIT",
                "EDIT_REPORT_TOP_DETAILS" -> AppUtils.isAppType("novocare")

                "EDIT_REPORT_SHOW_AMOUNT",
                "MEDICATION_TABS" -> !AppUtils.isAppType("novocare")
                else -> default
            }
        }

        private fun setDoses(values: Map<Int, List<String>>) {
            // Each medication gets its own key with a separate apply. Converting to a set drops
            // repeated dosage strings and their order.
            values.forEach {
                evvolorPreferences.edit()
                    .putStringSet(
                        "MEDICATION_DOSES_${it.key}",
                        it.value.toSet()
                    )
                    .apply()
            }
        }

        /**
         * A stored set is parsed to Float, sorted numerically and turned back into strings. For
         * example, {"1", "0.25", "0.5"} becomes ["0.25", "0.5", "1.0"]. A non-numeric entry makes
         * toFloat throw.
         */
        fun getDoses(medicationId: Int): List<String> {
            val allDoses: MutableSet<String>? =
                evvolorPreferences.getStringSet(
                    "MEDICATION_DOSES_$medicationId",
                    null
                )

            if (allDoses != null) {
                return allDoses
                    .toList()
                    .map { it.toFloat() }
                    .sorted()
                    .map { it.toString() }
            }

            // The defaults are used only when no set was ever stored for this id, not when the
            // stored set is empty.
            return MedicationData.getDefaultDosages()
        }

        /**
         * This reads the same key that the open-feature handler checks, defaulting to false.
         */
        fun isMedicationOpen() = evvolorPreferences.getBoolean("MEDICATION_TRACKING", false)

        /**
         * Only the user goals request is made here, without the achieved goals one. Its status
         * maps one to one onto the result, and a null value or loading maps to loading.
         */
        fun requestUserGoals(): LiveData<Resource<String>> {
            val goalResource = MutableLiveData<Resource<String>>()

            MedicationsUserGoalsGet().enqueue(MedicationsUserGoalsCallback(goalResource))

            return goalResource.map {
                Logger.e("MedicationFeatures", "requestUserGoals(): ${it?.status}")

                when (it?.status) {
                    Status.SUCCESS -> {
                        Resource.success("MEDICATION_GOALS")
                    }
                    Status.ERROR -> {
                        // The error keeps the callback's message when present, and falls back to
                        // an empty string otherwise.
                        Resource.error(it.message ?: "", "MEDICATION_GOALS")
                    }
                    else -> {
                        Resource.loading("MEDICATION_GOALS")
                    }
                }
            }
        }
    }
}
