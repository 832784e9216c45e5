/*
 * Runs enqueued actions one at a time in a coroutine launched in the given scope at construction,
 * reading from an unbounded channel. A throwing action goes to errorHandler, whose default
 * rethrows and so ends the loop.
 */
package com.meldalio.bluecandy.core.gatt.internal.arbiter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking

class CoroutineArbiter(
    coroutineScope: CoroutineScope
) : Arbiter {

    var errorHandler: (Throwable) -> Unit = { throw it }
        private set
    private val queue = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        coroutineScope.launch {
            processQueue()
        }
    }

    override fun enqueueAction(action: suspend () -> Unit) {
        queue.trySendBlocking(action)
    }

    private suspend fun processQueue() {
        for (action in queue) {
            try {
                action()
            } catch (e: Throwable) {
                errorHandler(e)
            }
            // Lets other coroutines in the scope run between actions.
            yield()
        }
    }
}
