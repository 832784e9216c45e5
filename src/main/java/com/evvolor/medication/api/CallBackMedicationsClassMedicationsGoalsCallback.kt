package com.evvolor.medication.api

import androidx.lifecycle.MutableLiveData
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

internal class CallBackMedicationsClassMedicationsGoalsCallback(private val liveData: MutableLiveData<Resource<String?>?>) :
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
