/*
 * Runs the daily report. It checks that the request manager singleton is set, builds an event
 * manager over the shared registry and submits a report, retrying through the base rule on any
 * exception.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context

import androidx.work.WorkerParameters

import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.pilgrim.PilgrimRepository
import com.ixtaren.internal.util.FsLog
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.PilgrimEventManager

class PilgrimReportWorker(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        try {
            if (RequestManager.getInstance() == null) {
                throw NullPointerException("Requests instance was not set via Requests.init before calling")
            }
            // The same registry object serves as both services and repository. The cast throws if
            // it is not a PilgrimRepository, and the catch then turns that into a retry.
            val eventManager =
                PilgrimEventManager(
                    applicationContext,
                    getPilgrimStore(),
                    (getPilgrimStore() as PilgrimRepository),
                    RequestManager.getInstance()!!
                )
            eventManager.createReportAndSubmit(true)
        } catch (e: Exception) {
            FsLog.e("Failed to run Daily Pilgrim Report", e)
            return retryOrFail()
        }
        return Result.success()
    }
}
