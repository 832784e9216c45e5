package com.meldalio.bluecandy.api

import java.io.Serializable

/**
 * Collects necessary information to uniquely identify and find a [BluetoothDevice]
 * in the system.
 */
data class BluetoothDeviceInfo(
    val typeId: String,
    val address: String,
) : Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class stays
     * compatible.
     */
    companion object {
        const val serialVersionUID = 1L
    }
}
