/*
 * Base for characteristic specifications. Subclasses declare descriptors as delegated properties,
 * and each declaration adds its descriptor to this instance's list. ServiceDefinition walks that
 * list when it checks a peripheral.
 */
package com.meldalio.bluecandy.api.gatt.specification

import java.util.UUID

abstract class CharacteristicSpecification(
    val uuid: UUID,
    private val service: ServiceSpecification,
    private val requirement: Requirement
) {
    private val descriptorList: MutableList<DescriptorSpecification> = mutableListOf()

    val descriptors
        get() = descriptorList

    protected fun <TDescriptor : DescriptorSpecification> descriptor(
        descriptorSpecification: TDescriptor,
    ): DelegatedReadOnlyProperty<TDescriptor> {
        // Runs while the subclass initializer runs, in declaration order. Repeated calls are not
        // deduplicated.
        descriptorList.add(descriptorSpecification)
        return DelegatedReadOnlyProperty(descriptorSpecification)
    }
}
