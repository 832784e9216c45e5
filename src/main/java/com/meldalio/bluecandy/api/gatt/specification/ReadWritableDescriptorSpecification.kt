/*
 * Descriptor specification that records its value's Kotlin class. It fulfils
 * TypedDescriptorSpecification through the inherited uuid and characteristic.
 */
package com.meldalio.bluecandy.api.gatt.specification

import java.util.UUID
import kotlin.reflect.KClass

open class ReadWritableDescriptorSpecification<TValue : Any>(
    uuid: UUID,
    characteristic: CharacteristicSpecification,
    override val valueType: KClass<TValue>,
    requirement: Requirement,
) : DescriptorSpecification(uuid, characteristic, requirement), TypedDescriptorSpecification<TValue>
