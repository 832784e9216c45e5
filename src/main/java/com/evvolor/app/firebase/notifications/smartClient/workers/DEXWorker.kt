/*
 * Computes how many activity minutes remain today and decides whether a DEX message should be
 * shown. The threshold, server value and placeholder come from input data built by inputData. The
 * worker compares its own remaining minutes against the threshold and derives a reason code. It
 * then substitutes the minutes into the title and body, and returns all of these with the server
 * value and the timestamp passed through unchanged.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.logger.Logger

import org.json.JSONObject

class DEXWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Logger.d(TAG, "doWork()")

        // Input Data
        val activityMinThreshold = inputData.getInt(DEX_ACTIVITY_THRESHOLD, 0)
        val activityLeftFromServer = inputData.getInt(DEX_ACTIVITY_LEFT, 0)

        // Execute logic
        val today = DaysActivityManager.getInstance().today

        // Program 2 is continuity; there the remaining continuity minutes may raise the amount left
        var localActivityLeft = today?.run {
            val diff = (activity.goal - active_time).toInt() // Regular case

            Logger.d(TAG, "localActivityLeft: $diff")

            return@run if (activity.program != 2) {
                diff
            } else { // Continuity(2)
                val leftBlocks = activity.continuityFrequencyGoal - continuityFrequencyMet

                Logger.d(TAG, "frequencyLeft: $leftBlocks")

                // For example, goal 30 and active time 12 give diff 18. With frequency goal 4, met
                // 1 and length goal 10, the 3 remaining blocks of 10 make 30, which exceeds 18, so
                // 30 minutes are left.
                if (leftBlocks > 0) {
                    val continuityLeftMin = leftBlocks * activity.continuityLengthGoal
                    Logger.d(TAG, "continuityLeftMin: $continuityLeftMin")
                    if (continuityLeftMin > diff) {
                        continuityLeftMin
                    } else {
                        diff
                    }
                } else {
                    diff
                }
            }
        } ?: 0

        // A remainder equal to the threshold counts as enough left to display.
        val displayDex = localActivityLeft >= activityMinThreshold

        val reason = if (!displayDex) {
            // When the message is hidden, a positive remainder below the threshold gives reason 1,
            // and a zero or negative remainder gives reason 2.
            if (localActivityLeft > 0) 1 else 2
        } else {
            0
        }

        val replacement = inputData.getString(PLACE_HOLDER_TO_REPLACE_FOR_GOAL)
        var body = inputData.getString(BODY_KEY)
        var title = inputData.getString(TITLE_KEY)

        val timestamp = inputData.getString(TIMESTAMP_KEY)

        // An empty placeholder is skipped, because replacing an empty string would insert the
        // number between every character. The substituted number is the raw remainder, which can
        // be zero or negative.
        if (!replacement.isNullOrEmpty()) {
            if (body != null) {
                body = body.replace(replacement, localActivityLeft.toString())
            }
            if (title != null) {
                title = title.replace(replacement, localActivityLeft.toString())
            }
        }

        // Return data
        Logger.d(TAG, "finishWork()")

        val dataBuilder = Data.Builder().apply {
            putBoolean(DISPLAY_DEX_KEY, displayDex)
            putInt(DEX_ACTIVITY_MIN_THRESHOLD, activityMinThreshold)
            putInt(DEX_ACTIVITY_LEFT_SERVER, activityLeftFromServer)
            // Only this reported client value is clamped to at least 1, so a remainder of -5 is
            // sent as 1 while the reason still reflects -5.
            putInt(DEX_ACTIVITY_LEFT_CALCULATED, localActivityLeft.coerceAtLeast(1))
            putInt(DEX_REASON, reason)
            putString(TITLE_KEY, title)
            putString(BODY_KEY, body)
            putString(TIMESTAMP_KEY, timestamp)
        }

        return Result.success(dataBuilder.build())
    }

    companion object {

        private const val TAG = "DEXWorker"

        // Constants
        // INPUT
        private const val DEX_ACTIVITY_THRESHOLD = "activity_threshold"
        private const val DEX_ACTIVITY_LEFT = "activity_left"
        private const val PLACE_HOLDER_TO_REPLACE_FOR_GOAL = "place_holder_to_replace"

        // OUTPUT
        private const val DISPLAY_DEX_KEY = "display.dex"
        private const val DEX_ACTIVITY_MIN_THRESHOLD = "activity_min_threshold"
        private const val DEX_ACTIVITY_LEFT_SERVER = "activity_left_server"
        private const val DEX_ACTIVITY_LEFT_CALCULATED = "activity_left_client"
        private const val DEX_REASON = "reason.dex"
        private const val TITLE_KEY = "title"
        private const val BODY_KEY = "body"
        private const val TIMESTAMP_KEY = "timestamp"

        // Input data
        fun inputData(json: JSONObject): Data.Builder {
            return Data.Builder()
                .putInt(DEX_ACTIVITY_THRESHOLD, json.optInt(DEX_ACTIVITY_THRESHOLD))
                .putInt(DEX_ACTIVITY_LEFT, json.optInt(DEX_ACTIVITY_LEFT))
                .putString(PLACE_HOLDER_TO_REPLACE_FOR_GOAL, json.optString(PLACE_HOLDER_TO_REPLACE_FOR_GOAL))
        }
    }
}
