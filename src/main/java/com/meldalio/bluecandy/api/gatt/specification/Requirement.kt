package com.meldalio.bluecandy.api.gatt.specification

/**
 * Defines if a service, characteristic or descriptor is [Requirement.MANDATORY] or [Requirement.OPTIONAL]
 */
enum class Requirement {
    /**
     * This Service/Characteristic/Descriptor has to be present on a connected Peripheral device.
     */
    MANDATORY,
    /**
     * This Service/Characteristic/Descriptor may be present on a connected Peripheral device.
     */
    OPTIONAL
}
