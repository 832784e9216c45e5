/*
 * Builds RxTimer instances that share the factory's scheduler, each with its own delay.
 */
package com.meldalio.async.rx

import java.util.concurrent.TimeUnit
import rx.Scheduler

class RxTimerFactory(private val scheduler: Scheduler) : TimerFactory {
    override fun create(delay: Long, timeUnit: TimeUnit): Timer =
        RxTimer(delay, timeUnit, scheduler)
}
