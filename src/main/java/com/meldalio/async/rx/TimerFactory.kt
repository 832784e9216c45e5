/*
 * Creates a Timer for a given delay expressed in the given TimeUnit.
 */
package com.meldalio.async.rx

import java.util.concurrent.TimeUnit

interface TimerFactory {
    fun create(delay: Long, timeUnit: TimeUnit): Timer
}
