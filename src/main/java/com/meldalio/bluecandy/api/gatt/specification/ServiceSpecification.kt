/*
 * Base for service specifications. The UUID is converted from a string at construction, and
 * subclasses register characteristics as delegated properties. The reified ReadableCharacteristic
 * helper only builds a specification, so its result must be passed to characteristic to be listed.
 */
package com.meldalio.bluecandy.api.gatt.specification

import com.meldalio.bluecandy.api.gatt.GattUuidConverter
import java.util.UUID

abstract class ServiceSpecification(
    toBeConvertedIntoUuid: String
) {
    private val characteristicList: MutableList<CharacteristicSpecification> = mutableListOf()

    val uuid: UUID = GattUuidConverter.toUuid(toBeConvertedIntoUuid)

    /**
     * Each call appends to the list, repeats included, and returns a delegate that yields the same
     * instance.
     */
    protected fun <TCharacteristic : CharacteristicSpecification> characteristic(
        characteristic: TCharacteristic
    ): DelegatedReadOnlyProperty<TCharacteristic> {
        characteristicList.add(characteristic)
        return DelegatedReadOnlyProperty(characteristic)
    }

    /**
     * A readable characteristic of this service whose value type is TValue.
     */
    protected inline fun <reified TValue : Any> ReadableCharacteristic(
        uuid: String,
        requirement: Requirement,
    ) = ReadableCharacteristicSpecification(GattUuidConverter.toUuid(uuid), this, TValue::class, requirement)
}
