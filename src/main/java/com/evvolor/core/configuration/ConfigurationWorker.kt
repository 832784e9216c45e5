/*
 * Runs the configuration send as background work, passing the stored "apns_token" preference (null
 * when absent) and the base worker's callback. workStart is called only when send reports success.
 */
package com.evvolor.core.configuration

import android.content.Context

import androidx.work.WorkerParameters

import com.evvolor.core.BaseAsyncWorker
import com.evvolor.core.Core

class ConfigurationWorker (context: Context, workerParams: WorkerParameters) : BaseAsyncWorker(context, workerParams) {

    override val TAG = "ConfigurationWorker"

    override val action = "Configuration"

    override suspend fun doWork(): Result {
        val success = ConfigurationManager.send(Core.instance.sharedPreferences.getString("apns_token", null), callback)
        if (success) {
            workStart()
        }
        return result
    }
}
