/*
 * Reports an adapter that is off and has no bonded devices, and wraps any requested address in a
 * new FakeBluetoothDevice, which refuses to connect or bond.
 */
package com.meldalio.bluecandy.core.fake

import com.meldalio.bluecandy.api.BluetoothAdapter
import com.meldalio.bluecandy.api.BluetoothDevice

class FakeBluetoothAdapter : BluetoothAdapter {
    companion object {}
    override val isEnabled = false

    override val bondedDevices: Set<BluetoothDevice>
        get() = emptySet()

    private val name = "FakeBluetoothAdapter"
    override fun toString() = "Fake 2.0"

    override fun getBluetoothDevice(address: String): BluetoothDevice = FakeBluetoothDevice(address)
}
