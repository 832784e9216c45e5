/*
 * A periodic job that uploads stored trail data and clears it locally only after the server
 * reports success. It gathers trails through TrailDataUtils, and sends a non-empty batch along
 * with the stored collectCarrierId setting. A null or empty batch sends nothing. Thrown exceptions
 * are reported and mark the job failed.
 */
package com.ixtaren.internal.workers.periodic

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.util.TrailDataUtils
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel
import pilgrim.sdk.core.util.extensions.clearTrails

internal class TrailsWorker(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        try {
            val trails = TrailDataUtils.getTrails(pilgrimStore, 1440)
            if (!trails.isNullOrEmpty()) {
                pilgrimStore.logger.log(LogLevel.DEBUG, "Sending trail data to server.")
                if (pilgrimStore.api.sendTrails(
                        trails,
                        null,
                        pilgrimStore.settings.getString("collectCarrierId")
                    )
                        .isSuccess()
                ) {
                    // Because clearing waits for isSuccess, a rejected upload leaves the stored
                    // trails in place.
                    pilgrimStore.database.clearTrails()
                }
            }

            // An unsuccessful upload still ends in success; only a thrown exception yields
            // failure.
            return Result.success()
        } catch (e: Exception) {
            pilgrimStore.crashReporter.reportException(e)
            pilgrimStore.logger.log(LogLevel.DEBUG, "Trail endpoint Worker request FAILED.")
            return Result.failure()
        }
    }
}
