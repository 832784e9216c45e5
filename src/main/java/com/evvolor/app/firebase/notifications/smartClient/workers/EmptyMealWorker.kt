package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.gson.Gson
import com.evvolor.logger.Logger
import org.json.JSONObject

class EmptyMealWorker(context: Context, workerParams: WorkerParameters) :CoroutineWorker(context, workerParams){
    companion object {

        fun inputData(json: JSONObject): Data.Builder {

            var data = Data.Builder()
            // Option Buttons
            json.optJSONArray("options")?.let {
                if (it.length() > 0) {
                    val mealButtons: Array<String> = Gson().fromJson(it.toString(), Array<String>::class.java)
                    data.putStringArray("options", mealButtons)
                }
            }
            // -1 marks a missing value and doWork reads both keys back with the same default.
            data.putInt("meal_type", json.optInt("meal_type", -1))
            data.putInt("server_id", json.optInt("server_id", -1))
            return data
        }
    }

    /**
     * Performs no check and always succeeds, copying the three inputs to the output.
     */
    override suspend fun doWork(): Result {

        Logger.d(
            "MEALWorker",
            "finishWork()"
        )
        return Result.success(workDataOf(
            "server_id" to inputData.getInt("server_id", -1),
            "options" to inputData.getStringArray("options"),
            "meal_type" to inputData.getInt("meal_type", -1)))
    }
}
