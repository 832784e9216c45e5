package com.meldalio.bluecandy.api.gatt.access

/**
 * An abstraction for objects which are identified by a [UuidAndInstanceId].
 */
interface HasUuidAndInstanceId {

    /**
     * Identifier of this object; the only member an implementation must provide.
     */
    val id: UuidAndInstanceId
}
