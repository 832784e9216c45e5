/*
 * Contract for accepting suspendable actions that an implementation runs later.
 */
package com.meldalio.bluecandy.core.gatt.internal.arbiter

interface Arbiter {

    fun enqueueAction(action: suspend () -> Unit)
}
