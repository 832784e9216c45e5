/*
 * Fetches configuration and applies it. The last-fetch time is stored first, then a request from
 * the request manager runs through the shared API client. A changed pilgrim config leads to
 * sendBootFireBroadcast, and any notification config is saved. A null response applies nothing.
 * Any exception is logged, reported and passed to the base retry rule.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context

import androidx.work.WorkerParameters

import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel

import java.util.Objects

class StillSailingWorker(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    private fun fetchAndApplyConfig() {
        // Throws a NullPointerException when the request manager was never set; doWork catches it
        // and retries.
        Objects.requireNonNull(
            RequestManager.getInstance(),
            "Requests instance was not set via Requests.init before calling"
        )
        val request =
            RequestManager.getInstance()!!.createRequest()
        val response =
            getPilgrimStore()
                .getApiClient()
                .prepare(request)
                .execute() as BasePilgrimResponse?
        if (response != null) {
            val pilgrimConfig = response.pilgrimConfig
            if (pilgrimConfig != null) {
                val changeDetector = getPilgrimStore().getConfigChangeDetector()
                if (changeDetector.hasChanged(applicationContext, pilgrimConfig)) {
                    getPilgrimSdk().sendBootFireBroadcast(applicationContext)
                }
            }
            val notifyConfig = response.notificationConfig
            if (notifyConfig != null) {
                getPilgrimStore().getNotificationConfigHandler().saveConfig(applicationContext, notifyConfig)
            }
        }
    }

    override fun doWork(): Result {
        try {
            // The fetch time is recorded before the request, so it advances even when the fetch
            // fails.
            getPilgrimStore().getPreferences().setLastFetchTime(System.currentTimeMillis())
            fetchAndApplyConfig()
        } catch (e: Exception) {
            getPilgrimStore().getLogger().log(LogLevel.ERROR, "Error hitting stillsailing", e)
            getPilgrimStore().getCrashReporter().reportException(e)
            return retryOrFail()
        }
        return Result.success()
    }
}
