package com.meldalio.bluecandy.api.gatt.deviceconnection

import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.errors.ErrorInfo
import kotlinx.coroutines.flow.Flow

/**
 * Manages the lifecycle of BLE connections to Bluetooth devices.
 *
 * Use [connect] to register a device for connection.
 */
public interface DeviceConnectionManager {
    public fun connect(deviceInfo: BluetoothDeviceInfo)

    /**
     * Emits connection failures for registered devices.
     */
    public val errors: Flow<ErrorInfo>

    /**
     * Disconnects every device registered through connect.
     */
    public fun disconnectAll()
}
