/*
 * Always succeeds with output that sets display.pah_proms to true and copies
 * is_maintenance_reminder and medication_id from the input.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.evvolor.logger.Logger

class PAH_PROMSWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        Logger.d("PAH_PROMSSWorker", "doWork()")

        Logger.d("PAH_PROMSSWorker", "finishWork()")
        // A missing is_maintenance_reminder reads as false and a missing medication_id reads as 0.
        val data = workDataOf(
            "display.pah_proms" to true,
            "is_maintenance_reminder" to inputData.getBoolean("is_maintenance_reminder", false),
            "medication_id" to inputData.getInt("medication_id", 0)
        )
        return Result.success(data)
    }

    companion object
}
