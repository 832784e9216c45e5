/*
 * Wraps one platform Bluetooth device as the library's BluetoothDevice, exposing its address, name
 * and bond state and handing work to injected collaborators. A GATT connection is created by the
 * provider's gatt factory, with the caller's callback wrapped in AndroidGattCallback. LE bonding
 * is handed to BluetoothDeviceBonder together with a BondLeInstruction. Instances are built only
 * through the nested Factory, whose constructor is internal, and two instances are equal when
 * their addresses match.
 */
package com.meldalio.bluecandy.android

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice.BOND_BONDED
import android.bluetooth.BluetoothDevice.BOND_BONDING
import android.bluetooth.BluetoothDevice.BOND_NONE
import android.bluetooth.BluetoothGatt
import com.meldalio.bluecandy.android.bonding.BluetoothDeviceBonder
import com.meldalio.bluecandy.android.bonding.BondLeInstruction
import com.meldalio.bluecandy.android.gatt.AndroidGattCallback
import com.meldalio.bluecandy.android.gatt.AndroidGattRemote
import com.meldalio.bluecandy.android.socket.AndroidBluetoothSocketConnectionFactory
import com.meldalio.bluecandy.android.system.SystemFeatureChecker
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.BondState
import com.meldalio.bluecandy.api.BondState.BONDED
import com.meldalio.bluecandy.api.BondState.BONDING
import com.meldalio.bluecandy.api.BondState.ERROR
import com.meldalio.bluecandy.api.BondState.NONE
import com.meldalio.bluecandy.core.BluetoothDevice
import com.meldalio.bluecandy.core.gatt.internal.GattCallback
import com.meldalio.bluecandy.core.gatt.internal.GattRemote
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnectionFactory

class AndroidBluetoothDevice private constructor(
    private val bluetoothDevice: android.bluetooth.BluetoothDevice,
    private val bluetoothProvider: BluetoothProvider,
    private val bluetoothDeviceBonder: BluetoothDeviceBonder,
    private val systemFeatureChecker: SystemFeatureChecker,
    private val socketFactory: AndroidBluetoothSocketConnectionFactory,
    private val gattConnectionFactory: GattConnectionFactory,
) : BluetoothDevice {

    override val address: String
        get() = bluetoothDevice.address

    /**
     * A null platform name is reported as an empty string, so callers and toString never see null.
     */
    override val name: String
        get() = bluetoothDevice.name.orEmpty()


    /**
     * Read from the platform on each access and translated by mapAndroidBondState.
     */
    val bondState
        get() = mapAndroidBondState(bluetoothDevice.bondState)

    @Throws(BluetoothException::class)
    override fun autoConnectGatt(callback: GattCallback): GattRemote {
        // The caller's callback is adapted to the platform callback type before the connection
        // object is created. The resulting platform BluetoothGatt is then wrapped as the library's
        // GattRemote.
        val gatt: BluetoothGatt = bluetoothProvider.gattFactory.createGatt(
            bluetoothDevice,
            AndroidGattCallback(callback)
        )

        return AndroidGattRemote(gatt)
    }

    override suspend fun createBondLe() {
        bluetoothDeviceBonder.bond(bluetoothDevice, BondLeInstruction(systemFeatureChecker))
    }

    override fun hashCode() = address.hashCode()
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Compares the exact class, so other BluetoothDevice implementations that share the
        // address are not equal to this one. hashCode uses the same address, which keeps equals
        // and hashCode consistent.
        if (other.javaClass != AndroidBluetoothDevice::class.java) return false
        else return (other as AndroidBluetoothDevice).address == address
    }

    override fun toString(): String {
        return "$name ($address, $bondState)"
    }

    class Factory internal constructor(
        private val bluetoothProvider: BluetoothProvider,
        private val bluetoothDeviceBonder: BluetoothDeviceBonder,
        private val systemFeatureChecker: SystemFeatureChecker,
        private val socketFactory: AndroidBluetoothSocketConnectionFactory,
        private val gattConnectionFactory: GattConnectionFactory,
    ) {
        @SuppressLint("SyntheticAccessor")
        fun create(bluetoothDevice: android.bluetooth.BluetoothDevice): BluetoothDevice =
            AndroidBluetoothDevice(
                bluetoothDevice,
                bluetoothProvider,
                bluetoothDeviceBonder,
                systemFeatureChecker,
                socketFactory,
                gattConnectionFactory
            )
    }

    companion object {

        /**
         * Any value other than the three platform bond constants maps to ERROR instead of
         * throwing.
         */
        fun mapAndroidBondState(androidBondState: Int): BondState = when (androidBondState) {
            BOND_NONE -> NONE
            BOND_BONDING -> BONDING
            BOND_BONDED -> BONDED
            else -> ERROR
        }
    }
}
