package com.meldalio.bluecandy.api.gatt.access

import kotlinx.coroutines.flow.StateFlow
import java.util.UUID

/**
 * The services discovered on a connected peripheral.
 */
interface GattAccess {

    val state: StateFlow<State>

    /**
     * Throws GattAccessException when no service has this UUID.
     */
    fun get(serviceUuid: UUID): Service

    fun getOrNull(serviceId: Service.Id): Service?

    enum class State {
        Pending,
        Ready,
        Disconnected,
    }
}
