/*
 * Groups the ui, io and computation RxJava schedulers behind one interface.
 */
package com.meldalio.async.rx

import rx.Scheduler

interface SchedulerProvider {
    val ui: Scheduler
    val io: Scheduler
    val computation: Scheduler
}
