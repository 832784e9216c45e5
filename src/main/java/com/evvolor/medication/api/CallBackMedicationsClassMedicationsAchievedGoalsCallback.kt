package com.evvolor.medication.api

import androidx.lifecycle.MutableLiveData
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

internal class CallBackMedicationsClassMedicationsAchievedGoalsCallback(private val liveData: MutableLiveData<Resource<String?>?>) :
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
