/*
 * Holds actions in a list until enable is called, then hands the backlog and every later action to
 * the wrapped arbiter in arrival order.
 */
package com.meldalio.bluecandy.core.gatt.internal.arbiter

internal class ArbiterBuffer(
    private val arbiter: Arbiter
): Arbiter {

    private var enabled = false
    private var errorHandler: (Throwable) -> Unit = { throw it }

    private val buffer = mutableListOf<(suspend () -> Unit)>()

    @Synchronized
    override fun enqueueAction(action: suspend () -> Unit) {
        if (enabled) {
            arbiter.enqueueAction(action)
        } else {
            buffer.add(action)
        }
    }

    @Synchronized
    fun enable() {
        enabled = true
        buffer.forEach {
            // The lock is reentrant and enabled is already true, so each buffered action goes
            // straight to the arbiter.
            enqueueAction(it)
        }
        buffer.clear()
    }
}
