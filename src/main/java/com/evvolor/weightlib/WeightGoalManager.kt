/*
 * Keeps the current weight goal as JSON in shared preferences, which every read uses, and also
 * writes it to the weight goal table. Each update method reads the stored goal, copies it with the
 * changed fields, and saves it through updateGoal. It then enqueues a server request wrapped in
 * RenewTokenCallback and SaveCallback. All methods lock the companion object, and Java monitors
 * are reentrant, so the nested calls between them do not block.
 */
package com.evvolor.weightlib

import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.weightlib.api.WeightGoalRequest
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.model.WeightGoal

class WeightGoalManager {

    companion object {
        /**
         * A null goal is written as the JSON "null", no database insert happens, and null is
         * returned. Otherwise the result of the insert is returned.
         */
        fun updateGoal(goal: WeightGoal?): Unit? {
            synchronized(this) {
                val gson = Gson()
                val string = gson.toJson(goal)
                Core.getInstance().getSharedPreferences().edit().putString("CURRENT_WEIGHT_GOAL", string).apply()
                return goal?.let {
                    val dao = WeightDatabase.getInstance().weightGoal()
                    dao.insertWeightGoal(listOf(it))
                }
            }
        }

        fun updateSnoozeDate(snoozeDate: String?) {
            synchronized(this) {
                var goal = getCurrentGoal()
                // With no stored goal, the copy is skipped and "null" is written back, yet the
                // request below is still sent.
                goal = goal?.copy(snoozeDate = snoozeDate)
                updateGoal(goal)

                val request = WeightGoalRequest.Set(null, snoozeDate)
                val callback = RenewTokenCallback(request.defaultCallback, request)
                request.enqueue(SaveCallback(callback, request))
            }
        }

        fun updateMaintenance(maintenance: Boolean) {
            synchronized(this) {
                var goal = getCurrentGoal()
                goal = goal?.copy(maintenance = maintenance)
                updateGoal(goal)

                val request = WeightGoalRequest.Set(null, maintenance = maintenance)
                val callback = RenewTokenCallback(request.defaultCallback, request)
                request.enqueue(SaveCallback(callback, request))
            }
        }

        fun updateAchieved(achieved: Boolean, date: String?) {
            synchronized(this) {
                var goal = getCurrentGoal()
                // The date is kept in the snoozeDate field of the local goal.
                goal = goal?.copy(snoozeDate = date, achieved = achieved)
                updateGoal(goal)

                val request = WeightGoalRequest.SetAchieved(achieved, date)
                val callback = RenewTokenCallback(request.defaultCallback, request)
                request.enqueue(SaveCallback(callback, request))
            }
        }

        /**
         * This method only changes local state and sends no request. It clears the goal weight
         * and goal date and marks the goal disabled.
         */
        fun disableGoal(): Unit? {
            synchronized(this) {
                val oldGoal = getCurrentGoal()
                val newGoal = oldGoal?.copy(weightGoal = null, enabled = false, goalDate = null)
                return updateGoal(newGoal)
            }
        }

        val currentGoal: WeightGoal?
            @JvmName("currentGoal") get() = getCurrentGoal()

        fun getCurrentGoal(): WeightGoal? {
            synchronized(this) {
                // A missing key gives a null string, which Gson parses to a null goal.
                val string = Core.getInstance().getSharedPreferences().getString("CURRENT_WEIGHT_GOAL", null)
                return Gson().fromJson(string, WeightGoal::class.java)
            }
        }
    }
}
