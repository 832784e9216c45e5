/*
 * Emits to a shared flow without suspending, and throws IllegalStateException if the buffer
 * rejects the value.
 */
package com.meldalio.bluecandy.api.gatt

import kotlinx.coroutines.flow.MutableSharedFlow

internal fun <T> MutableSharedFlow<T>.safeTryEmit(element: T) {
    if (!tryEmit(element)) {
        throw IllegalStateException("BufferOverflow in ${MutableSharedFlow::class.simpleName}")
    }
}
