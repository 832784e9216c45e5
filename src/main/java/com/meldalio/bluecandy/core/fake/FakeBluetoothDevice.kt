/*
 * A device whose connect and bond calls always fail. autoConnectGatt and createBondLe both throw
 * BluetoothException, so a caller such as DeviceConnection takes its error path instead of
 * reaching any radio.
 */
package com.meldalio.bluecandy.core.fake

import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.core.BluetoothDevice
import com.meldalio.bluecandy.core.gatt.internal.GattCallback
import com.meldalio.bluecandy.core.gatt.internal.GattRemote

/**
 * The defaults apply when only an address is passed, as FakeBluetoothAdapter does, so name stays
 * "?".
 */
class FakeBluetoothDevice(override val address: String = "FAKE_ADDRESS", override val name: String = "?") :
    BluetoothDevice {
    override fun autoConnectGatt(callback: GattCallback): GattRemote {
        throw BluetoothException("Fake BluetoothDevice cannot establish a connection.")
    }

    override suspend fun createBondLe() {
        throw BluetoothException("Fake BluetoothDevice cannot create a Bluetooth Low Energy  bond.")
    }
}
