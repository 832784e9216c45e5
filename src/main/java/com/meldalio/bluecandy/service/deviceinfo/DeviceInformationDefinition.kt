/*
 * Exposes part of the Device Information service's characteristics, each wrapped as optional, as
 * the definition that DeviceInformationProtocol is built on and reads through.
 */
package com.meldalio.bluecandy.service.deviceinfo

import com.meldalio.bluecandy.api.gatt.specification.ServiceDefinition

object DeviceInformationDefinition : ServiceDefinition(DeviceInformationService) {

    val manufacturerName by optional(DeviceInformationService.manufacturerName)

    val modelNumber by optional(DeviceInformationService.modelNumber)

    val serialNumber by optional(DeviceInformationService.serialNumber)

    /**
     * Kept private, so the protocol can reach the 0x2A23 value only through reversedSystemId.
     */
    private val systemId by optional(DeviceInformationService.systemId)

    val reversedSystemId by optional(DeviceInformationService.reversedSystemId)

    val firmwareRevision by optional(DeviceInformationService.firmwareRevision)

}
