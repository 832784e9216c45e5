/*
 * Declares the Device Information service by UUID 0x180A and lists its characteristics, each with
 * its UUID, decoded value type and an OPTIONAL requirement. DeviceInformationDefinition picks
 * entries from here by property. The private entries are declared but can't be referenced from
 * outside this object.
 */
package com.meldalio.bluecandy.service.deviceinfo

import com.meldalio.bluecandy.api.gatt.dataconverters.UnspecifiedValue
import com.meldalio.bluecandy.api.gatt.specification.Requirement
import com.meldalio.bluecandy.api.gatt.specification.ServiceSpecification
import com.meldalio.bluecandy.service.deviceinfo.systemid.SystemId

/**
 * Internal, so code outside the module reaches these entries only through
 * DeviceInformationDefinition.
 */
internal object DeviceInformationService : ServiceSpecification("0x180A") {

    val manufacturerName by characteristic(
        ReadableCharacteristic<String>("0x2A29", requirement = Requirement.OPTIONAL)
    )

    val modelNumber by characteristic(
        ReadableCharacteristic<String>("0x2A24", requirement = Requirement.OPTIONAL)
    )

    val serialNumber by characteristic(
        ReadableCharacteristic<String>("0x2A25", requirement = Requirement.OPTIONAL)
    )

    private val hardwareRevision by characteristic(
        ReadableCharacteristic<String>("0x2A27", requirement = Requirement.OPTIONAL)
    )

    val firmwareRevision by characteristic(
        ReadableCharacteristic<String>("0x2A26", requirement = Requirement.OPTIONAL)
    )

    private val softwareRevision by characteristic(
        ReadableCharacteristic<String>("0x2A28", requirement = Requirement.OPTIONAL)
    )

    /**
     * Decoded as SystemId, which DeviceInformationDataConverterSet maps to SystemIdDataConverter.
     */
    val systemId by characteristic(
        ReadableCharacteristic<SystemId>("0x2A23", requirement = Requirement.OPTIONAL)
    )

    /**
     * Reuses 0x2A23, so this and systemId describe the same device characteristic through two
     * separate entries; the protocol reads only this one.
     */
    val reversedSystemId by characteristic(
        ReadableCharacteristic<SystemId>(
            uuid = "0x2A23", // same UUID as systemId
            requirement = Requirement.OPTIONAL
        )
    )

    /**
     * Declared with UnspecifiedValue as its type rather than a named value class.
     */
    private val regulatoryCertificationDataList by characteristic(
        ReadableCharacteristic<UnspecifiedValue>("0x2A2A", requirement = Requirement.OPTIONAL)
    )

    private val pnpId by characteristic(
        ReadableCharacteristic<String>("0x2A50", requirement = Requirement.OPTIONAL)
    )

}
