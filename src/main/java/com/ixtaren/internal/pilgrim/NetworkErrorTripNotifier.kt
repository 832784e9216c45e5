/*
 * Calling the object reports a PilgrimTripException with reason NetworkError through the wrapped
 * callback.
 */
package com.ixtaren.internal.pilgrim

import com.ixtaren.pilgrim.PilgrimTripException

internal class NetworkErrorTripNotifier(private val callback: ((PilgrimTripException) -> Unit)) {
    operator fun invoke() {
        callback(PilgrimTripException(PilgrimTripException.Reason.NetworkError))
    }
}
