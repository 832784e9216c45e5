/*
 * Suppresses a DRVC message while DrivingModeHandler reports driving mode for the application
 * context, and returns the display flag and reason code as output data.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.evvolor.logger.Logger

import evvolor.com.activityrecognition.DrivingModeHandler

class DRVCWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Logger.d(TAG, "doWork()")

        val context = applicationContext

        val displayMessage = !DrivingModeHandler.isDrivingMode(context)
        Logger.d(TAG, "displayMessage: $displayMessage")

        // As in the other workers, 0 goes with display and a nonzero code with suppression; here
        // that code is 4.
        val reason = if (displayMessage) 0 else 4

        // Return data
        Logger.d(TAG, "finishWork()")

        val dataBuilder = Data.Builder().apply {
            putBoolean(DISPLAY_DRVC, displayMessage)
            putInt(REASON_DRVC, reason)
        }

        return Result.success(dataBuilder.build())
    }

    companion object {

        private const val TAG = "DRVCWorker"

        // Constants
        private const val DISPLAY_DRVC = "display.drvc"
        private const val REASON_DRVC = "reason.drvc"
    }
}
