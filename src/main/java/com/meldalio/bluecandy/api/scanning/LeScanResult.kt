/*
 * Carries one LE scan result: names, service UUIDs, device and manufacturer bytes. It overrides
 * equals and hashCode so that two results holding separate but identical byte arrays are treated
 * as equal.
 */
package com.meldalio.bluecandy.api.scanning

import com.meldalio.bluecandy.api.BluetoothDevice
import java.util.UUID

data class LeScanResult(
    val friendlyDeviceName: String,
    val userDeviceName: String,
    val serviceUuids: List<UUID>,
    val device: BluetoothDevice,
    val manufacturerSpecificData: ByteArray,
) {
    // The manufacturer data is compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance never equals this one.
        if (javaClass != other?.javaClass) return false

        other as LeScanResult

        if (friendlyDeviceName != other.friendlyDeviceName) return false
        if (userDeviceName != other.userDeviceName) return false
        if (serviceUuids != other.serviceUuids) return false
        if (device != other.device) return false
        if (!manufacturerSpecificData.contentEquals(other.manufacturerSpecificData)) return false

        return true
    }

    /**
     * Combines the fields in the same order as equals, with multiplier 31, using contentHashCode
     * so results that compare equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = friendlyDeviceName.hashCode()
        result = 31 * result + userDeviceName.hashCode()
        result = 31 * result + serviceUuids.hashCode()
        result = 31 * result + device.hashCode()
        result = 31 * result + manufacturerSpecificData.contentHashCode()
        return result
    }
}
