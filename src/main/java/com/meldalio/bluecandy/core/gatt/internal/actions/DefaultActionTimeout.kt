/*
 * Supplies a Timer delegating to an RxTimer fixed at 30 seconds, on the computation scheduler
 * unless another is given.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import com.meldalio.async.rx.RxTimer
import com.meldalio.async.rx.Timer
import java.util.concurrent.TimeUnit
import rx.Scheduler
import rx.schedulers.Schedulers

class DefaultActionTimeout(
    scheduler: Scheduler = Schedulers.computation(),
): Timer by RxTimer(30, TimeUnit.SECONDS, scheduler) {

    companion object
}
