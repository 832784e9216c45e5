package com.meldalio.bluecandy.api

/**
 * The platform-specific interface that represents a remote Bluetooth device.
 */
interface BluetoothDevice {
    /**
     * Returns the hardware address of this BluetoothDevice.
     *
     * @return Bluetooth hardware address as string
     */
    val address: String
    /**
     * Get the friendly Bluetooth name of the remote device.
     * @return bluetooth equipment name
     */
    val name: String

    /**
     * Requests bonding over Bluetooth LE; being suspend, it can only be called from a coroutine.
     */
    suspend fun createBondLe()
}
