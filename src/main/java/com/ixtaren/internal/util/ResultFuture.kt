package com.ixtaren.internal.util

import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch

/**
 * Holds the first value set from a callback; reading result waits for it or for a cancel.
 */
class ResultFuture<T> {
    private val latch = CountDownLatch(1)
    @Volatile
    private var value: T? = null
    @Volatile
    private var cancelled = false

    fun set(value: T) {
        if (latch.count > 0) {
            this.value = value
            latch.countDown()
        }
    }

    fun cancel(mayInterruptIfRunning: Boolean) {
        if (latch.count > 0) {
            cancelled = true
            latch.countDown()
        }
    }

    val result: Outcome<T>
        get() {
            latch.await()
            return if (cancelled) Outcome(null, CancellationException()) else Outcome(value, null)
        }
}
