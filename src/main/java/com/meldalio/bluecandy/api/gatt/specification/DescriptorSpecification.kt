/*
 * Base for descriptor specifications, each bound to a UUID and its owning characteristic.
 */
package com.meldalio.bluecandy.api.gatt.specification

import java.util.UUID

abstract class DescriptorSpecification(
    val uuid: UUID,
    val characteristic: CharacteristicSpecification,
    private val requirement: Requirement
)
