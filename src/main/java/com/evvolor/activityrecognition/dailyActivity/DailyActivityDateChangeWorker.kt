/*
 * Runs at the date change to save the day activity gathered since the last saved date and then
 * send the logs. For a logged-in user it either starts the saved-date marker at today, or it
 * refreshes today's totals and writes to a file the days that DaysActivityManager.get returns for
 * the marker and today's date. Only after that write does it move the marker and call
 * AmazonLog.sendLog. It then caches the user and schedules the next run, so the chain stops once a
 * run finds the user logged out.
 */
package com.evvolor.activityrecognition.dailyActivity

import android.content.Context
import android.text.TextUtils

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.aws.AmazonLog
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class DailyActivityDateChangeWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val TAG = "DailyActivityDateChangeWorker"
    private val DATE_CHANGE = "DATE_CHANGE"

    override fun doWork(): Result {
        Logger.v(TAG, "action: $DATE_CHANGE")
        val sharedPreferences = Core.getInstance().sharedPreferences
        val isLoggedIn = sharedPreferences.getBoolean("LoggedIn", false)
        if (isLoggedIn) {
            val userEvvolor = UserEvvolor.getInstance()
            val lastSavedDays = userEvvolor.lastSavedFilteredSegments
            if (TextUtils.isEmpty(lastSavedDays)) {
                Logger.d(TAG, "lastSavedFilteredSegments is empty")
                userEvvolor.lastSavedFilteredSegments = currentDate
            } else {
                var needToSend = false
                val today = DaysActivityManager.getInstance().today
                if (today != null) {
                    // The lock on today's entity is held while its totals are refreshed and the
                    // days are serialized, so other code that synchronizes on it cannot change it
                    // mid-write.
                    synchronized(today) {
                        today.invalidateDuration()
                        today.invalidateContinuities()
                        today.invalidateSteps()
                        // days to save
                        val daysToFile = DaysActivityManager.getInstance().get(lastSavedDays, currentDate)
                        Logger.d(TAG, "unfiltered days to save: ${daysToFile.size}")
                        if (daysToFile.isNotEmpty()) {
                            try {
                                saveToFile(daysToFile)
                                Logger.d(TAG, "save unfiltered days: ${daysToFile.size}")
                                needToSend = true
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // The marker moves only after a successful write; if the write fails, or there
                // were no days or no today entity, the next run starts from the same marker.
                if (needToSend) {
                    userEvvolor.lastSavedFilteredSegments = currentDate
                    sendDataToServer()
                }
            }

            UserEvvolor.saveToCache()
            DailyActivityDateChange.schedule(applicationContext)
        }

        // Success is returned in every case, so WorkManager does not retry this job; later runs
        // come only from the schedule call above.
        return Result.success()
    }

    private val currentDate: String
        get() {
            // SimpleDateFormat is not thread-safe, so the shared formatter is cloned before use.
            val formatter = Utils.dateFormatterServer.clone() as SimpleDateFormat
            return formatter.format(Date())
        }

    @Throws(IOException::class)
    private fun saveToFile(daysToFile: List<DayActivityEntity>) {
        val type = object : TypeToken<List<DayActivityEntity>>() {}.type
        val json = Gson().toJson(daysToFile, type)
        // The file name starts with the current time in millis, so each run writes a new file.
        Logger.getInstance().writeToLogFile(Core.getInstance().context, Logger.getInstance().rootDirectory, Logger.getInstance().subDirectory, System.currentTimeMillis().toString() + "_unfiltered_activity.txt", json)
    }

    private fun sendDataToServer() {
        AmazonLog.sendLog()
    }
}
