/*
 * Converts a Timespan to milliseconds through its TimeUnit; for example, 2 SECONDS gives 2000.
 */
package com.meldalio.async.coroutine

val Timespan.inMillis
    get() = timeUnit.toMillis(time)
