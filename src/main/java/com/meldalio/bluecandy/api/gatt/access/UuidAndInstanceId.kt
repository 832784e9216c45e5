package com.meldalio.bluecandy.api.gatt.access

import java.util.UUID

/**
 * A GATT attribute's UUID together with the instance id that tells apart attributes sharing it.
 */
interface UuidAndInstanceId {
    val uuid: UUID
    val instanceId: Int
}
