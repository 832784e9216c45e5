/*
 * Reads Device Information characteristics as RxJava Singles, each call handing a characteristic
 * from DeviceInformationDefinition to readRx. Only the reversed System ID read checks for presence
 * first. That read fails with a GattAccessException when the characteristic is absent. The string
 * reads call readRx directly.
 */
package com.meldalio.bluecandy.service.deviceinfo

import com.meldalio.bluecandy.api.gatt.access.GattAccessException
import com.meldalio.bluecandy.core.gatt.protocol.Protocol
import com.meldalio.bluecandy.service.deviceinfo.systemid.SystemId
import rx.Single

/**
 * Protocol is bound to the DeviceInformationDefinition object, which is passed as its constructor
 * argument.
 */
class DeviceInformationProtocol : Protocol<DeviceInformationDefinition>(
    DeviceInformationDefinition
) {

    /**
     * Emits the manufacturer name string; no presence check is made here, so an absent
     * characteristic is left to readRx.
     */
    fun readManufactorerName(): Single<String> =
        readRx(DeviceInformationDefinition.manufacturerName)

    fun readModelNumber(): Single<String> =
        readRx(DeviceInformationDefinition.modelNumber)

    fun readSerialNumber(): Single<String> =
        readRx(DeviceInformationDefinition.serialNumber)


    /**
     * Reads the reversed [SystemId] of the device if the characteristic is present, else ends
     * with a [GattAccessException].
     */
    fun readReversedSystemId(): Single<SystemId> = Single.create { singleSubscriber ->
        ifPresentRx(
            DeviceInformationDefinition.reversedSystemId,
            { readRx(this).subscribe(singleSubscriber) },
            { singleSubscriber.onError(GattAccessException("System ID characteristic not available")) },
        )
    }

    /**
     * Same direct readRx path as the other string reads, with no presence check.
     */
    fun readFirmwareRevision(): Single<String> =
        readRx(DeviceInformationDefinition.firmwareRevision)

}
