/*
 * Maps io, ui and computation to RxJava's IO scheduler, the Android main-thread scheduler and the
 * computation scheduler, each fetched once when the provider is constructed.
 */
package com.meldalio.async.rx

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AndroidSchedulerProvider : SchedulerProvider {
    override val io: Scheduler = Schedulers.io()
    override val ui: Scheduler = AndroidSchedulers.mainThread()
    private val immediate: Scheduler = Schedulers.immediate()
    override val computation: Scheduler = Schedulers.computation()
}
