package com.evvolor.core.openFeatures

import android.content.Context
import androidx.work.WorkerParameters
import com.evvolor.core.BaseAsyncWorker

/**
 * Fetches the open features once a network is connected (OpenFeaturesManager.start); a failed
 * request is left to RequestsSaver.
 */
class OpenFeaturesWorker(context: Context, workerParams: WorkerParameters) : BaseAsyncWorker(context, workerParams) {
    override val TAG = "OpenFeaturesWorker"
    override val action = "open_features"

    override suspend fun doWork(): Result {
        OpenFeaturesManager.getInstance().request(false)
        return jobFinished(action)
    }
}
