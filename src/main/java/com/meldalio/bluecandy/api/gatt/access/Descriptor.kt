/*
 * Identifies a descriptor by its characteristic's id and its own UUID, with no instance id.
 */
package com.meldalio.bluecandy.api.gatt.access

import java.util.UUID

/**
 * A discovered descriptor of a characteristic.
 */
interface Descriptor {

    val id: Id

    data class Id(
        val characteristicId: Characteristic.Id,
        val uuid: UUID,
    )

    data class Properties(
        val readable: Boolean,
        val writable: Boolean,
    )
}
