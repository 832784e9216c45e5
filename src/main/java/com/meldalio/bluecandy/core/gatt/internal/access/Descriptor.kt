/*
 * Base for descriptors whose write requests become queued actions on a GattConnection. The write
 * is enqueued immediately, and the returned Completable tracks that action's completion.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.binarydata.DataWriter
import com.meldalio.bluecandy.core.gatt.internal.actions.Action
import rx.Completable

internal abstract class Descriptor(
    private val gattConnection: GattConnection
) : com.meldalio.bluecandy.api.gatt.access.Descriptor {

    fun writeRx(dataWriter: DataWriter): Completable {
        val action = createWriteAction(dataWriter)
        gattConnection.enqueueAction(action)
        return action.onDone
    }

    // region Actions to be implemented by derived Descriptors
    protected abstract fun createWriteAction(dataWriter: DataWriter): Action
    // endregion
}
