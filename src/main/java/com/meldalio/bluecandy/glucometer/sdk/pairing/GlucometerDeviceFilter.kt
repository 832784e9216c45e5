/*
 * Decides whether a scanned Bluetooth device is a supported glucometer and maps its name to a
 * model id. Each model's bluetoothId is a regex matched against the whole device name;
 * isGlucometer appends any extra types it is given to the shared list, which getTypeId then also
 * searches.
 */
package com.meldalio.bluecandy.glucometer.sdk.pairing

import java.util.regex.Pattern

object GlucometerDeviceFilter {
    private val supportedGlucometerTypes = mutableListOf(
        DeviceType("Accu Chek Guide", "AccuChekGuide", "meter\\+[0-9]+"),
        DeviceType("Accu Chek Guide Me", "AccuChekGuideMe", "meter\\+[0-9]+"),
        DeviceType("Accu Chek Aviva", "AccuChekAviva", "Accu-Chek"),
        DeviceType("Accu Chek Instant", "AccuChekInstant", "meter\\+[0-9]+"),
        DeviceType("Accu Chek Mobile", "AccuChekMobile", "Accu-Chek Mobile"),
        DeviceType("Accu Chek Performa", "AccuChekPerforma", "Accu-Chek"),
        DeviceType("Exacta Glance", "ExactaGlance", "meter\\+[0-9]+"),
        DeviceType("ReliOn Platinum", "ReliOnPlatinum", "meter\\+[0-9]+")
    )

    fun getSupportedGlucometerTypes(): List<DeviceType> = supportedGlucometerTypes

    internal fun getTypeId(bluetoothDeviceName: String): String {
        var bluetoothId = bluetoothDeviceName

        // A numbered name such as "meter+123" is replaced by the shared pattern string so that it
        // can be found by equality below.
        if (Pattern.compile("meter\\+[0-9]+").matcher(bluetoothDeviceName).matches()) {
            bluetoothId = "meter\\+[0-9]+"
        }

        // The first equal entry wins, so "Accu-Chek" gives AccuChekAviva; a name with no equal
        // bluetoothId makes first throw NoSuchElementException.
        return supportedGlucometerTypes.first { it.bluetoothId == bluetoothId }.id
    }

    /**
     * Check if the device name matches the Bluetooth name pattern of a supported glucometer.
     * The additional device types are added to the supported types before matching.
     */
    internal fun isGlucometer(
        deviceFound: ScanResultItem,
        additionalDiscoverableDeviceTypes: List<DeviceType> = emptyList()
    ): Boolean {
        supportedGlucometerTypes += additionalDiscoverableDeviceTypes
        return supportedGlucometerTypes.isNotEmpty() && supportedGlucometerTypes
            .any { hasMatchingDeviceName(deviceFound, Pattern.compile(it.bluetoothId)) }
    }

    private fun hasMatchingDeviceName(
        item: ScanResultItem,
        pattern: Pattern
    ): Boolean {
        // matches() needs the whole name to fit, so "Accu-Chek Mobile" fits only its own pattern
        // and not "Accu-Chek".
        return pattern.matcher(item.name).matches()
    }
}
