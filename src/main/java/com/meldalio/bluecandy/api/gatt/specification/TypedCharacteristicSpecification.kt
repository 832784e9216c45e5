/*
 * Typed view shared by characteristic specifications that expose their value's Kotlin class.
 */
package com.meldalio.bluecandy.api.gatt.specification

import java.util.UUID
import kotlin.reflect.KClass

interface TypedCharacteristicSpecification<TValue : Any> {
    val uuid: UUID
    val valueType: KClass<TValue>
}
