/*
 * Base for characteristics that turns read, write and observe requests into actions queued on a
 * shared GattConnection and hands back Rx types tied to those actions. It also keeps the
 * characteristic's descriptors in insertion order and rejects duplicate descriptor ids. Subclasses
 * supply the id and build the concrete actions.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.bluecandy.api.gatt.access.GattAccessException
import com.meldalio.bluecandy.core.gatt.internal.actions.Action
import com.meldalio.bluecandy.core.gatt.internal.actions.ResultAction
import java.util.UUID
import rx.Completable
import rx.Observable
import rx.Single

internal abstract class Characteristic(
    private val gattConnection: GattConnection
) : com.meldalio.bluecandy.api.gatt.access.Characteristic {

    abstract override val id: com.meldalio.bluecandy.api.gatt.access.Characteristic.Id

    /**
     * The public descriptors property exposes this live list directly, so later add calls show up
     * in any collection a caller already holds.
     */
    private val descriptorList = mutableListOf<com.meldalio.bluecandy.api.gatt.access.Descriptor>()
    override val descriptors: Collection<com.meldalio.bluecandy.api.gatt.access.Descriptor>
        get() = descriptorList

    /**
     * Duplicates are matched on the full descriptor id, not just the UUID. A second descriptor
     * with an id already present raises GattAccessException and leaves the list unchanged.
     */
    protected fun add(descriptor: com.meldalio.bluecandy.api.gatt.access.Descriptor) {
        getOrNull(descriptor.id)?.let {
            throw GattAccessException(
                "Descriptor with same ID is already present in characteristic." +
                    "\ndescriptor id: ${descriptor.id}"
            )
        }
        descriptorList += descriptor
    }

    /**
     * The lookup uses UUID alone and returns the first match in insertion order. If no descriptor
     * has the UUID, it throws instead of returning null.
     */
    override fun get(
        descriptorUuid: UUID
    ) = descriptorList.find { it.id.uuid == descriptorUuid }
        ?: throw GattAccessException("Descriptor with UUID not available: $descriptorUuid")

    /**
     * The action is enqueued before its Single is returned, so the read is queued even if nobody
     * subscribes.
     */
    fun readRx(): Single<DataReader> {
        val action = createReadAction()
        gattConnection.enqueueAction(action)
        return action.onResult
    }

    fun writeRx(dataWriter: DataWriter): Completable {
        val action = createWriteAction(dataWriter)
        gattConnection.enqueueAction(action)
        return action.onDone
    }

    /**
     * Observing enqueues a setup action but ignores its outcome. The returned stream comes from
     * the connection's change observable for this id, so a failed setup action does not error this
     * stream.
     */
    fun observeChangesRx(): Observable<DataReader> {
        val action = createObserveChangesAction()
        gattConnection.enqueueAction(action)
        return gattConnection
            .getCharacteristicChangedObservable(id)
    }

    /**
     * Unlike get, this matches the whole descriptor id and yields null when nothing matches.
     */
    override fun getOrNull(
        descriptorId: com.meldalio.bluecandy.api.gatt.access.Descriptor.Id
    ) = descriptorList.find { it.id == descriptorId }

    // region Actions to be implemented by derived Characteristics
    protected abstract fun createReadAction(): ResultAction<DataReader>
    protected abstract fun createWriteAction(dataWriter: DataWriter): Action
    protected abstract fun createObserveChangesAction(): Action
    // endregion
}
