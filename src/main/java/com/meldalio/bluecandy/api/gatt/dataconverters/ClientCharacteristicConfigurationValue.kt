/*
 * Immutable pair of descriptor flags, both false by default, with equality and hashing on the two
 * flags.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

class ClientCharacteristicConfigurationValue(
    val notificationsEnabled: Boolean = false,
    val indicationsEnabled: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientCharacteristicConfigurationValue) return false

        if (notificationsEnabled != other.notificationsEnabled) return false
        if (indicationsEnabled != other.indicationsEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        // Each flag counts as 1 or 0, so the four combinations hash to 0, 1, 31 and 32:
        // notifications only gives 31*1+0 = 31.
        var result = if (notificationsEnabled) 1 else 0
        result = 31 * result + (if (indicationsEnabled) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ClientCharacteristicConfigurationValue(" +
                "notificationsEnabled=$notificationsEnabled" +
                ", indicationsEnabled=$indicationsEnabled" +
                ")"
    }
}
