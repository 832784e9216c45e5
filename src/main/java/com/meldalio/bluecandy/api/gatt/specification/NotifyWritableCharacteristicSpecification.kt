/*
 * Notifiable variant that adds no members, so it keeps the inherited mandatory descriptor
 * registration unchanged.
 */
package com.meldalio.bluecandy.api.gatt.specification

import java.util.UUID
import kotlin.reflect.KClass

class NotifyWritableCharacteristicSpecification<TValue : Any>(
    uuid: UUID,
    service: ServiceSpecification,
    valueType: KClass<TValue>,
    requirement: Requirement,
) : NotifiableCharacteristicSpecification<TValue>(uuid, service, valueType, requirement)
