package com.meldalio.bluecandy.api.gatt.specification

import kotlin.reflect.KProperty

/**
 * Simple utility class to provide a read-only property delegate
 */
class DelegatedReadOnlyProperty<T>(private val value: T) {
    /**
     * Ignores the owner and the property; every read returns the same instance captured at
     * construction.
     */
    operator fun getValue(@Suppress("UNUSED_PARAMETER") o: Any?, property: KProperty<*>): T = value
}
