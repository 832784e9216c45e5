package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.withTime
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.db.MealsDatabase
import com.google.gson.Gson
import java.util.Date
import org.json.JSONObject

/**
 * The meal workers and options of the smart-client chain, under the names their callers use.
 */
class MealWorker {
    class ReportMeal (context: Context, workerParams: WorkerParameters)  : CoroutineWorker(context, workerParams){

        companion object {
            /**
             * mealId is the meal's server id, read back as "server_id".
             */
            fun start(mealId: Int, context: Context) {
                val data = Data.Builder().putInt("server_id", mealId).build()
                val myWorker =
                    OneTimeWorkRequestBuilder<ReportMeal>()
                        .setInputData(data)
                        .build()
                WorkManager.getInstance(context).enqueue(myWorker)
            }
        }

        override suspend fun doWork(): Result {
            Logger.d(
                "MEALWorker",
                "doWork()"
            )
            // Missing input defaults to -1; a null result skips reporting and the work still succeeds.
            val serverId = inputData.getInt("server_id",-1).GreaterThenZeroOr()
            serverId?.let {
                val db = MealsDatabase.getInstance().mealsDao
                val meal = db.getMealByServerIdSync(it.toInt())
                // When no local meal has this server id, nothing is reported.
                meal?.let { storedMeal->
                    // update time to take place
                    val reportTime = Date()
                    val reportTimeString = Utils.convertDateToServerString(reportTime)
                    // Starts as the current time and is replaced by the stored reportedFor when it
                    // parses; otherwise the current time is kept.
                    var reportedFor = reportTime
                    if (storedMeal?.reportedFor!=null) {
                        reportedFor = AppUtils.toDate(storedMeal?.reportedFor!!,true) ?: reportTime
                    }
                    // This combined value goes to both utcReportedFor and reportedFor below.
                    val reportedForString = AppUtils.toServerString(reportTime.withTime(reportedFor),true)
                    // Marks the meal reported now, with status 0 and second_option cleared.
                    val reportedMeal = storedMeal.copy(
                        status = 0,
                        second_option = null,
                        reportedAt = reportTimeString,
                        reportedFor = reportedForString,
                        utcReportedFor = reportedForString)
                    val mealGoal = MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync()
                    MealsDayViewModel().reportMeal(reportedMeal,mealGoal)
                }
            }
            Logger.d(
                "MEALWorker",
                "finishWork()"
            )
            // Always succeeds, whether or not a meal was reported.
            return Result.success()

        }
    }

    companion object {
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

        /**
         * key is the button string and code its numeric status.
         */
        enum class MealOption(val key: String, val code: Int) {
            Accept("take", 1),
            Edit("edit", 2),
            Dismiss("dismiss", 3);

            companion object {
                /**
                 * Both lookups scan all values and return null for an unknown key or code.
                 */
                fun getByKey(key: String): MealOption? {
                    for (option in MealOption.values()) {
                        if (option.key == key) {
                            return option
                        }
                    }
                    return null
                }
                fun getByStatus(status: Int): MealOption? {
                    for (option in MealOption.values()) {
                        if (option.code == status) {
                            return option
                        }
                    }
                    return null
                }
            }
        }
    }
}
