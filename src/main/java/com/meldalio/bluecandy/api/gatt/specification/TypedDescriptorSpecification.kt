/*
 * Typed view of a descriptor specification: its owning characteristic, UUID and value class.
 */
package com.meldalio.bluecandy.api.gatt.specification

import java.util.UUID
import kotlin.reflect.KClass

interface TypedDescriptorSpecification<TValue : Any> {
    val characteristic: CharacteristicSpecification
    val uuid: UUID
    val valueType: KClass<TValue>
}
