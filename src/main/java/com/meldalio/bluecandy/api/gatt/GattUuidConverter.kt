/*
 * Turns a GATT identifier string into a UUID and picks the parse by string length. Short assigned
 * numbers are expanded into the Bluetooth base UUID, and 36-character strings are parsed directly.
 * Any unusable input surfaces as a BluetoothException that lists the accepted formats.
 */
package com.meldalio.bluecandy.api.gatt

import com.meldalio.bluecandy.api.BluetoothException
import java.util.UUID

/**
 * Utility methods for handling GATT identifiers.
 *
 */
object GattUuidConverter {
    /**
     * Providing a convenient way to construct a UUID quickly. Can also be directly used in
     * APIs which require UUIDs as parameter.
     *
     */
    fun toUuid(s: String): UUID =
        @Suppress("KotlinConstantConditions")
        when (s.length) {
            4 -> convertAssignedNumberToUuid(s)
            // Six characters are accepted only with the 0x prefix, so "0x2a18" is cut to "2a18"
            // before expansion.
            6 -> if (s.startsWith("0x")) convertAssignedNumberToUuid(
                s.substring(2)
            ) else throw createInvalidGattIdentifierException(s)

            36 -> convertStringToUuid(s)
            else -> throw createInvalidGattIdentifierException(s)
        }

    private fun convertStringToUuid(s: String): UUID =
        try {
            UUID.fromString(s)
        } catch (e: IllegalArgumentException) {
            // Rethrows malformed text as the same BluetoothException, so callers handle one
            // exception type.
            throw createInvalidGattIdentifierException(s)
        }

    private fun convertAssignedNumberToUuid(s: String): UUID =
        convertStringToUuid("0000$s-0000-1000-8000-00805f9b34fb")

    private fun createInvalidGattIdentifierException(s: String): BluetoothException =
        BluetoothException(
            """Provided GATT Identifier is invalid: $s
The valid formats are:
- Full UUID: e.g. "00002a18-0000-1000-8000-00805f9b34fb"
- Assigned Number: e.g. "2a18"
- Assigned Number with hex prefix: e.g. "0x2a18"""".trimIndent()
        )
}
