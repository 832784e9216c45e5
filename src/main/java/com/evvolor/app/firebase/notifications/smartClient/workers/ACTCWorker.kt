/*
 * Decides whether an ACTC message should be shown by checking how long the current activity
 * segment has run. The threshold arrives through input data built by the companion's inputData
 * from a JSON payload. The result data carries the display flag and reason code, and echoes the
 * threshold and elapsed minutes so the caller can act on them.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.evvolor.activityrecognition.dailyActivity.DailyActivityController
import com.evvolor.activityrecognition.dailyActivity.DailyActivityUtils
import com.evvolor.logger.Logger

import org.json.JSONObject

class ACTCWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Logger.d(TAG, "doWork()")

        // Input Data
        val deepActivityThreshold = inputData.getInt(DEEP_ACTIVITY_THRESHOLD_KEY, 0)

        // Execute logic
        var displayActc = true
        var reason = 0

        var timePassedSinceActivityStarted = 0

        if (DailyActivityController.sDuringActivity) {
            val day = DailyActivityUtils.getDayActivityEntity()
            val sessions = day.sessions

            if (sessions.isNotEmpty()) {
                val segments = sessions[sessions.size - 1].segments

                if (segments.isNotEmpty()) {
                    // Only the newest segment of the newest session counts. Integer division by 60
                    // truncates, so 1799 becomes 29, which against a threshold of 30 still lets
                    // the message display.
                    timePassedSinceActivityStarted = segments[segments.size - 1].duration.toInt() / 60

                    if (timePassedSinceActivityStarted >= deepActivityThreshold) {
                        displayActc = false
                        reason = 5
                    }
                }
            }
        }

        // Return data
        Logger.d(TAG, "finishWork()")

        val dataBuilder = Data.Builder().apply {
            putBoolean(DISPLAY_ACTC_KEY, displayActc)
            putInt(REASON_ACTC_KEY, reason)
            putInt(DEEP_ACTIVITY_THRESHOLD_KEY, deepActivityThreshold)
            putInt(TIME_PASSED_SINCE_ACTIVITY_STARTED, timePassedSinceActivityStarted)
        }

        return Result.success(dataBuilder.build())
    }

    companion object {

        private const val TAG = "ACTCWorker"

        // Constants
        // INPUT
        private const val DEEP_ACTIVITY_THRESHOLD_KEY = "deep_activity_threshold"

        // OUTPUT
        private const val DISPLAY_ACTC_KEY = "display.actc"
        private const val REASON_ACTC_KEY = "reason.actc"
        private const val TIME_PASSED_SINCE_ACTIVITY_STARTED = "time_passed_since_activity_started"

        // Input data
        fun inputData(json: JSONObject): Data.Builder {
            return Data.Builder()
                .putInt(DEEP_ACTIVITY_THRESHOLD_KEY, json.optInt(DEEP_ACTIVITY_THRESHOLD_KEY))
        }
    }
}
