/*
 * Raised when the queue's own ordering rules are broken.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import com.meldalio.bluecandy.api.BluetoothException

open class ActionQueueException(
    message: String
) : BluetoothException(message) {
}
