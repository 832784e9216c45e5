/*
 * Serves as the base for blocking workers: construction fails unless the engine singleton exists,
 * and the shared component registry is created on first use. Subclasses get both, plus a bounded
 * retry helper.
 */
package com.ixtaren.internal.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServices

abstract class PilgrimWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    private val pilgrimSdk: PilgrimEngine

    init {
        // The SDK must have been initialized before any worker runs.
        pilgrimSdk = PilgrimEngine.getInstance()
            ?: throw IllegalStateException(
                "Pilgrim SDK was not initialized properly! Please specify your client id and secret " +
                    "in PilgrimSdk.Builder to initialize Pilgrim"
            )
        // Create the shared components if they don't exist yet.
        val pilgrimComponents = PilgrimComponents.getInstance()
        if (pilgrimComponents == null) {
            PilgrimComponents.setInstance(PilgrimComponents(context))
        }
    }

    /**
     * This runs after the init block, which has already set the registry, so the !! holds. The
     * JvmName avoids a clash with getPilgrimStore.
     */
    @get:JvmName("pilgrimStore")
    protected val pilgrimStore: PilgrimServices = PilgrimComponents.getInstance()!!

    /**
     * Asks for a retry on the first three attempts (runAttemptCount 0, 1 and 2) and returns
     * failure from the fourth attempt on.
     */
    protected fun retryOrFail(): Result {
        if (runAttemptCount < 3) {
            return Result.retry()
        }
        return Result.failure()
    }
    protected fun tagResult(tag: String, result: Result): Result {
        return result
    }
    protected fun getPilgrimSdk(): PilgrimEngine {
        return pilgrimSdk
    }

    protected fun getPilgrimStore(): PilgrimServices = pilgrimStore
}
