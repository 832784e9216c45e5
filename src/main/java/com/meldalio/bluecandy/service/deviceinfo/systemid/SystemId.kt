/*
 * Holds an OUI and a manufacturer identifier as a value type; equals and hashCode both use both
 * fields, so equal pairs match as map or set keys.
 */
package com.meldalio.bluecandy.service.deviceinfo.systemid

/**
 * The internal constructor keeps instance creation inside this module, such as in the data
 * converter.
 */
public class SystemId internal constructor(
    public val oui: UInt,
    public val manufacturerId: ULong,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SystemId) return false

        if (oui != other.oui) return false
        if (manufacturerId != other.manufacturerId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = oui.hashCode()
        result = 31 * result + manufacturerId.hashCode()
        return result
    }

    override fun toString(): String {
        return "SystemId(oui=$oui, manufacturerId=$manufacturerId)"
    }
}
