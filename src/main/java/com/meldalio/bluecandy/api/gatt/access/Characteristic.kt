package com.meldalio.bluecandy.api.gatt.access

import java.util.UUID

/**
 * A discovered GATT characteristic of a service.
 */
interface Characteristic : HasUuidAndInstanceId {

    override val id: Id

    val properties: Properties

    val descriptors: Collection<Descriptor>

    /**
     * Throws GattAccessException when no descriptor has this UUID.
     */
    fun get(descriptorUuid: UUID): Descriptor

    fun getOrNull(descriptorId: Descriptor.Id): Descriptor?

    data class Id(
        val serviceId: Service.Id,
        override val uuid: UUID,
        override val instanceId: Int,
    ) : UuidAndInstanceId

    data class Properties(
        val canRead: Boolean,
        val canWrite: Boolean,
        val canObserve: Boolean,
    )
}
