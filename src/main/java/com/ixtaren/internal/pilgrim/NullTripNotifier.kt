/*
 * Calling the object invokes the wrapped callback with null instead of an exception.
 */
package com.ixtaren.internal.pilgrim

import com.ixtaren.pilgrim.PilgrimTripException

internal class NullTripNotifier(private val callback: ((PilgrimTripException?) -> Unit)) {
    operator fun invoke() {
        callback(null)
    }
}
