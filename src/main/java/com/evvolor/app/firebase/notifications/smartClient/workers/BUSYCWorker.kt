/*
 * Decides whether a BUSYC message may be shown, based on the calendar state stored by
 * SavePushManager, and returns the display flag, a reason code and a calendar flag.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.evvolor.app.util.managers.SavePushManager
import com.evvolor.logger.Logger

class BUSYCWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Logger.d(TAG, "doWork()")

        // Execute logic
        val state = SavePushManager.getCalendarState(applicationContext)

        // Only the exact states "free" and "all_day_event" allow display; any other value, null
        // included, suppresses it with reason 6.
        var displayBusyc = state == "free" || state == "all_day_event"
        Logger.d(TAG, "state = $state")

        val reason = if (displayBusyc) 0 else 6

        // Return data
        Logger.d(TAG, "finishWork()")

        val dataBuilder = Data.Builder().apply {
            putBoolean(DISPLAY_BUSYC, displayBusyc)
            putInt(REASON_BUSYC, reason)
            // The calendar flag is always the inverse of the display flag.
            putBoolean(CALENDAR, !displayBusyc)
        }

        return Result.success(dataBuilder.build())
    }

    companion object {

        private const val TAG = "BUSYCWorker"

        // Constants
        private const val DISPLAY_BUSYC = "display.busyc"
        private const val REASON_BUSYC = "reason.busyc"
        private const val CALENDAR = "calendar"
    }
}
