/*
 * Base for the GATT access tree of services, with a state exposed to callers. That state is
 * derived from the underlying GattConnection's state. Subclasses register services through add,
 * and lookups go through a map that can find services either by full id or by UUID alone. toString
 * renders the whole service, characteristic and descriptor hierarchy as an indented tree for
 * debugging.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.flowextension.mapStateFlow
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import rx.Completable

internal abstract class GattAccess(
    private val gattConnection: GattConnection
) : com.meldalio.bluecandy.api.gatt.access.GattAccess {

    private val serviceMap = UuidInstanceMap<
        com.meldalio.bluecandy.api.gatt.access.Service.Id,
        com.meldalio.bluecandy.api.gatt.access.Service
        >()

    /**
     * Each read of this property builds a new mapped flow over the connection state rather than
     * caching one.
     */
    override val state: StateFlow<com.meldalio.bluecandy.api.gatt.access.GattAccess.State>
        get() = gattConnection.state.mapStateFlow { asGattAccessState(it) }

    val onDisconnected: Completable
        get() = gattConnection.onDisconnected

    open val services: Collection<com.meldalio.bluecandy.api.gatt.access.Service>
        get() = serviceMap.getInstances()

    /**
     * Everything short of GattAccessReady counts as Pending, even once connected and services are
     * discovered. For example, ConnectedServicesDiscovered maps to Pending, and both Disconnecting
     * and Disconnected map to Disconnected.
     */
    private fun asGattAccessState(state: GattConnection.State): com.meldalio.bluecandy.api.gatt.access.GattAccess.State = when (state) {
        GattConnection.State.Pending, GattConnection.State.Connected, GattConnection.State.ConnectedServicesDiscovered -> com.meldalio.bluecandy.api.gatt.access.GattAccess.State.Pending
        GattConnection.State.GattAccessReady -> com.meldalio.bluecandy.api.gatt.access.GattAccess.State.Ready
        GattConnection.State.Disconnecting, GattConnection.State.Disconnected -> com.meldalio.bluecandy.api.gatt.access.GattAccess.State.Disconnected
    }

    /**
     * Looking up by UUID alone returns the first registered service with that UUID.
     */
    override fun get(
        serviceUuid: UUID
    ) = serviceMap.getFirst(serviceUuid)

    protected fun add(service: com.meldalio.bluecandy.api.gatt.access.Service) {
        serviceMap.add(service)
    }

    override fun getOrNull(
        serviceId: com.meldalio.bluecandy.api.gatt.access.Service.Id
    ) = serviceMap.getOrNull(serviceId)

    /**
     * Output is the class name and service count, then services indented by two spaces,
     * characteristics by four and descriptors by six. Each service and characteristic line shows
     * its child count in parentheses. For example, one service holding two characteristics gives "
     * <service id> (2):" followed by two four-space lines.
     */
    override fun toString() = buildString {
        fun appendDescriptors(
            stringBuilder: StringBuilder,
            descriptorCollection: Collection<com.meldalio.bluecandy.api.gatt.access.Descriptor>
        ) = descriptorCollection
            .forEach {
                stringBuilder
                    .appendLine("      ${it.id}")
            }

        fun appendCharacteristics(
            stringBuilder: StringBuilder,
            characteristicCollection: Collection<com.meldalio.bluecandy.api.gatt.access.Characteristic>
        ) = characteristicCollection
            .forEach {
                stringBuilder
                    .appendLine("    ${it.id} (${it.descriptors.size}):")
                appendDescriptors(stringBuilder, it.descriptors)
            }

        fun appendServices(
            stringBuilder: StringBuilder,
            serviceCollection: Collection<com.meldalio.bluecandy.api.gatt.access.Service>
        ) = serviceCollection
            .forEach {
                stringBuilder
                    .appendLine("  ${it.id} (${it.characteristics.size}):")
                appendCharacteristics(stringBuilder, it.characteristics)
            }

        appendLine("${this@GattAccess::class.java.simpleName} (${services.size}):")
        appendServices(this, services)
    }
}
