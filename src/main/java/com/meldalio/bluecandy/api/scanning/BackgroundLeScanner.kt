/*
 * Declares background BLE scanning: callers can check hasPermissions, then call startScanning with
 * service UUIDs and Settings to get a Flow of ScanResult. Settings bundles enum choices for scan
 * mode, match mode, match count and PHY with an integer report delay.
 */
package com.meldalio.bluecandy.api.scanning

import com.meldalio.bluecandy.api.BluetoothDevice
import kotlinx.coroutines.flow.Flow
import java.util.UUID

interface BackgroundLeScanner {

    fun hasPermissions(): Boolean

    fun startScanning(
        serviceUuids: List<UUID>,
        settings: Settings,
    ): Flow<ScanResult>

    data class Settings(
        val scanMode: ScanMode,
        val matchMode: MatchMode,
        val numMatches: NumMatches,
        val phy: Phy,
        val reportDelay: Int,
    ) {
        enum class ScanMode { OPPORTUNISTIC, LOW_POWER, BALANCED, LOW_LATENCY }
        enum class MatchMode { AGGRESSIVE, STICKY }
        enum class NumMatches { ONE_ADVERTISEMENT, FEW_ADVERTISEMENT, MAX_ADVERTISEMENT }
        enum class Phy { LE_1M, LE_CODED, LE_ALL_SUPPORTED }
    }

    /**
     * Unlike LeScanResult, this data class keeps the generated equals and hashCode, so its
     * ByteArray compares by reference.
     */
    data class ScanResult(
        val friendlyDeviceName: String,
        val userDeviceName: String,
        val serviceUuids: List<UUID>,
        val device: BluetoothDevice,
        val manufacturerSpecificData: ByteArray,
    )
}
