/*
 * Characteristic specification that carries its value's Kotlin class. Unlike the notifiable
 * variant, it declares no descriptors of its own.
 */
package com.meldalio.bluecandy.api.gatt.specification

import java.util.UUID
import kotlin.reflect.KClass

open class ReadableCharacteristicSpecification<TValue : Any>(
    uuid: UUID,
    service: ServiceSpecification,
    override val valueType: KClass<TValue>,
    requirement: Requirement,

    ) : CharacteristicSpecification(uuid, service, requirement), TypedCharacteristicSpecification<TValue>
