/*
 * Base error for actions, carrying the action that raised it.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import com.meldalio.bluecandy.api.BluetoothException

open class ActionException(
    private val source: Action,
    message: String
) : BluetoothException(message) {

}
