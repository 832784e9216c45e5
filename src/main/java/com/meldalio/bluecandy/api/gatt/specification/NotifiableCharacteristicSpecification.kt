/*
 * Typed characteristic specification that always declares one mandatory read-writable descriptor.
 * Building an instance adds that descriptor to the inherited descriptor list.
 */
package com.meldalio.bluecandy.api.gatt.specification

import com.meldalio.bluecandy.api.gatt.GattUuidConverter
import com.meldalio.bluecandy.api.gatt.dataconverters.ClientCharacteristicConfigurationValue
import java.util.UUID
import kotlin.reflect.KClass

open class NotifiableCharacteristicSpecification<TValue : Any>(
    uuid: UUID,
    service: ServiceSpecification,
    override val valueType: KClass<TValue>,
    requirement: Requirement,
) : CharacteristicSpecification(uuid, service, requirement), TypedCharacteristicSpecification<TValue> {

    /**
     * Passing this during construction links the descriptor to this characteristic.
     * GattUuidConverter expands the short UUID string.
     */
    open val configuration by descriptor(
        ReadWritableDescriptorSpecification(
            GattUuidConverter.toUuid("2902"),
            this,
            ClientCharacteristicConfigurationValue::class,
            Requirement.MANDATORY
        ),
    )
}
