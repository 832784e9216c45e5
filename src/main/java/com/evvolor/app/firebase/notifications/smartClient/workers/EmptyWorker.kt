package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.evvolor.logger.Logger

/**
 * Starts a smart-client chain that has no worker of its own, so the notification worker has a
 * prerequisite to follow.
 */
class EmptyWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Logger.d("EmptyWorker", "doWork()")
        return Result.success()
    }
}
