package com.meldalio.bluecandy.api.gatt.access

import java.util.UUID

/**
 * A discovered GATT service.
 */
interface Service : HasUuidAndInstanceId {

    override val id: Id

    val characteristics: Collection<Characteristic>

    /**
     * Throws GattAccessException when no characteristic has this UUID.
     */
    fun get(characteristicUuid: UUID): Characteristic

    fun getOrNull(characteristicUuid: UUID): Characteristic?

    data class Id(
        override val uuid: UUID,
        override val instanceId: Int,
    ) : UuidAndInstanceId
}
