/*
 * Suspends the calling coroutine for the timespan, converted to milliseconds before delaying.
 */
package com.meldalio.async.coroutine

class DefaultDelayProvider : DelayProvider {
    override suspend fun delay(timespan: Timespan) =
        kotlinx.coroutines.delay(timespan.inMillis)
}
