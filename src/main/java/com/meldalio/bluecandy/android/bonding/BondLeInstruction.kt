package com.meldalio.bluecandy.android.bonding

import android.bluetooth.BluetoothDevice
import com.meldalio.bluecandy.android.system.SystemFeatureChecker
import com.meldalio.bluecandy.api.BondingException

/**
 * When the system supports Bluetooth LE, bonding is started through the hidden
 * createBond(int transport) method via reflection, using the LE transport.
 * Otherwise the generic createBond() is called.
 */
class BondLeInstruction(private val systemFeatureChecker: SystemFeatureChecker) : BondInstruction {

    override suspend fun run(device: BluetoothDevice) {
        if (systemFeatureChecker.hasBluetoothLE) {
            // Integer.TYPE picks the primitive int overload. If it is missing,
            // NoSuchMethodException propagates out of bond.
            val method = device.javaClass.getMethod("createBond", Integer.TYPE)
            if (!(method.invoke(device, BluetoothDevice.TRANSPORT_LE) as Boolean)) throw BondingException("createBond was refused")
        } else {
            if (!device.createBond()) throw BondingException("createBond was refused")
        }
    }
}
