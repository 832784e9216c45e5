/*
 * Wraps a discovered BluetoothGattService as a core Service. Its id is built from the service's
 * UUID and instance id, and it registers one AndroidGattCharacteristic for every characteristic
 * the platform service lists.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnection
import com.meldalio.bluecandy.core.gatt.internal.access.Service

internal class AndroidGattService(
    remote: BluetoothGatt,
    gattConnection: GattConnection,
    service: BluetoothGattService
) : Service(gattConnection) {

    /**
     * The instance id separates services that share a UUID. This property must stay above the init
     * block, because Kotlin runs initializers in declaration order and init reads it as serviceId.
     */
    override val id = com.meldalio.bluecandy.api.gatt.access.Service.Id(service.uuid, service.instanceId)

    init {
        service.characteristics.forEach { characteristic ->
            add(
                AndroidGattCharacteristic(
                    remote,
                    gattConnection,
                    characteristic,
                    serviceId = this@AndroidGattService.id
                )
            )
        }
    }
}
