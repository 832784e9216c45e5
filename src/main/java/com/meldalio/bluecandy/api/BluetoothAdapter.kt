package com.meldalio.bluecandy.api

/**
 * The platform-specific interface that identifies the local Bluetooth adapter
 * on the platform, i.e. the Bluetooth module on the local device.
 */
interface BluetoothAdapter {
    val isEnabled: Boolean

    /**
     * Devices the local adapter is already bonded with; being a Set, each appears once.
     */
    val bondedDevices: Set<BluetoothDevice>

    /**
     * Returns a BluetoothDevice for this platform for the given
     * Bluetooth address.
     *
     * @param address Bluetooth address as a string.
     *
     * @return a BluetoothDevice
     */
    fun getBluetoothDevice(address: String): BluetoothDevice
}
