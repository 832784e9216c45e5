/*
 * Base for services holding their characteristics in a UUID-indexed map, filled by subclasses
 * through add. get and getOrNull look up by UUID alone and return the first matching
 * characteristic. get's behaviour on a miss is left to the map's getFirst, while getOrNull yields
 * null.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import java.util.UUID

internal abstract class Service(
    private val gattConnection: GattConnection
) : com.meldalio.bluecandy.api.gatt.access.Service {

    private val characteristicMap = UuidInstanceMap<
        com.meldalio.bluecandy.api.gatt.access.Characteristic.Id,
        com.meldalio.bluecandy.api.gatt.access.Characteristic
        >()

    override val characteristics: Collection<com.meldalio.bluecandy.api.gatt.access.Characteristic>
        get() = characteristicMap.getInstances()

    protected fun add(characteristic: com.meldalio.bluecandy.api.gatt.access.Characteristic) {
        characteristicMap.add(characteristic)
    }

    override fun get(
        characteristicUuid: UUID
    ) = characteristicMap.getFirst(characteristicUuid)

    override fun getOrNull(
        characteristicUuid: UUID
    ) = characteristicMap.getFirstOrNull(characteristicUuid)
}
