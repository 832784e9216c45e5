/*
 * Serves as the base for coroutine workers: construction fails unless the engine singleton exists,
 * the shared component registry is created on first use, and subclasses get that registry as their
 * store.
 */
package com.ixtaren.internal.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServices

abstract class PilgrimCoroutineWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {
    init {
        // The SDK must have been initialized before any worker runs.
        val instance = PilgrimEngine.getInstance()
        instance
            ?: throw IllegalStateException(
                "Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim"
            )
        // Create the shared components if they don't exist yet.
        val pilgrimComponents = PilgrimComponents.getInstance()
        if (pilgrimComponents == null) {
            PilgrimComponents.setInstance(PilgrimComponents(context))
        }
    }

    /**
     * This initializer runs after the init block above, which has already set the registry, so the
     * !! holds. The JvmName keeps this getter from clashing with getPilgrimStore.
     */
    @get:JvmName("pilgrimStore")
    protected val pilgrimStore: PilgrimServices = PilgrimComponents.getInstance()!!

    protected fun getPilgrimStore(): PilgrimServices {
        return pilgrimStore
    }
}
