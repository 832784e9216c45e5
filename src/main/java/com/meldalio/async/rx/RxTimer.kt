/*
 * Runs an action once after a fixed delay on the given scheduler. start cancels any pending run
 * before scheduling a new one, so only the latest start fires, and stop cancels it.
 */
package com.meldalio.async.rx

import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.subscriptions.Subscriptions

class RxTimer(
        private val delay: Long,
        private val timeUnit: TimeUnit,
        private val scheduler: Scheduler
) : Timer {

    /**
     * Starts unsubscribed so the first start and an early stop have nothing to cancel.
     */
    private var subscription: Subscription = Subscriptions.unsubscribed()

    override fun start(finishAction: () -> Unit) {
        subscription.unsubscribe()
        subscription = Observable.timer(delay, timeUnit, scheduler)
            .subscribe { finishAction() }
    }

    override fun stop() {
        subscription.unsubscribe()
    }
}
