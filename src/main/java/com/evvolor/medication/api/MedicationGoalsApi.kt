package com.evvolor.medication.api

import android.util.Pair
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class MedicationGoalsApi {

    /**
     * Api request that stores the medication achieved goals
     * Each goal is sent as an object of the "items" json array
     */
    internal class MedicationGoalsStore(private var medicationAchievedGoalsList: List<MedicationAchievedGoals>) :
        ApiRequest<JSONObject?>() {
        /**
         * This builds one object per goal with the keys date, achieved, goal_type and date_achieved,
         * all wrapped under "items". An empty list sends an empty array.
         */
        override fun getCall(): Call<JSONObject?> {
            val medicationAchievedGoalsArray = JSONArray()
            for (medicationAchievedGoals in medicationAchievedGoalsList) {
                // If a goal fails to serialize, its stack trace is printed and it is left out of the
                // array. The remaining goals are still sent in the same request.
                try {
                    val medicationAchievedGoalsObject = JSONObject()
                    medicationAchievedGoalsObject.put("date", medicationAchievedGoals.date)
                    medicationAchievedGoalsObject.put("achieved", medicationAchievedGoals.achieved)
                    medicationAchievedGoalsObject.put("goal_type", medicationAchievedGoals.goalType)
                    medicationAchievedGoalsObject.put(
                        "date_achieved",
                        medicationAchievedGoals.dateAchieved
                    )
                    medicationAchievedGoalsArray.put(medicationAchievedGoalsObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return ApiManager.getInstance().get(BaseApi::class.java)
                .post(
                    "medication/medication-goals/store",
                    requestBody(Pair.create("items", medicationAchievedGoalsArray))
                )
        }

    }

    /**
     * Api request for the user's achieved medication goals
     */
    internal class MedicationsAchievedGoalsGet() : ApiRequest<JSONObject?>() {
        override fun getCall(): Call<JSONObject?> {

            // This posts a body with no fields of its own, so the request carries no goal filter.
            return ApiManager.getInstance().get(BaseApi::class.java).post(
                "medication/medication-goals/get-achieved-goals",
                requestBody()
            )
        }
    }

    /**
     * Api request for the user's medication goals
     */
    internal class MedicationsUserGoalsGet : ApiRequest<JSONObject?>() {

        override fun getCall(): Call<JSONObject?> {

            // This posts a body with no fields of its own, so the request carries no filter.
            return ApiManager.getInstance().get(BaseApi::class.java).post(
                "medication/medication-goals/get-user-goals",
                requestBody()
            )
        }
    }
}
