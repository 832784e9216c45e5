/*
 * On create, takes the GATT server and callback from the provider, logs each sent response and
 * starts a 60-second timer whose expiry emits on stopObservable. onStart starts the timer again.
 * onDestroy stops the timer, clears the callback's server, unsubscribes and closes the server.
 * onCreate has to run before onDestroy, because both lateinit fields are set only there.
 */
package com.meldalio.bluecandy.android.timesync

import com.meldalio.async.rx.Timer
import com.meldalio.async.rx.TimerFactory
import com.meldalio.monitoring.log.Log
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.Subscriptions

class CurrentTimeService(timerFactory: TimerFactory) {

    private val timer: Timer = timerFactory.create(60, TimeUnit.SECONDS)
    private lateinit var currentTimeGattServer: CurrentTimeGattServer
    private lateinit var currentTimeCallback: CurrentTimeCallback
    private var responseSentSubscription: Subscription = Subscriptions.empty()

    private val stopSubject = PublishSubject.create<Unit>()
    val stopObservable: Observable<Unit> = stopSubject.asObservable()

    fun onCreate(currentTimeServiceProvider: CurrentTimeServiceProvider) {
        currentTimeGattServer = currentTimeServiceProvider.currentTimeGattServer
        currentTimeCallback = currentTimeServiceProvider.currentTimeCallback
        responseSentSubscription = currentTimeCallback.responseSentObservable.subscribe {
            Log.d("CurrentTime was sent to device")
        }
        startTimer()
    }

    private fun startTimer() {
        timer.start {
            Log.d("Sending CurrentTime timed out. Stopping service.")
            stopSubject.onNext(Unit)
        }
    }

    fun onStart() {
        Log.d("Starting service")
        startTimer()
    }

    fun onDestroy() {
        timer.stop()
        // The callback drops its server before the server is closed, so read requests that arrive
        // during shutdown are ignored rather than answered.
        currentTimeCallback.resetGattServer()
        responseSentSubscription.unsubscribe()
        currentTimeGattServer.close()
        Log.d("Stopping service")
    }

    companion object
}
