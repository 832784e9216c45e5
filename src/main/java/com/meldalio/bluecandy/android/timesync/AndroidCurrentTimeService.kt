/*
 * Runs an Android service that publishes the Current Time GATT service and hands its lifecycle to
 * CurrentTimeService. onCreate injects dependencies and wires the logic's stop signal to stopSelf.
 * It then calls logic.onCreate, which reads currentTimeGattServer and currentTimeCallback back
 * from this class as its provider. Each read of currentTimeGattServer opens another GATT server
 * and replaces the callback's server reference.
 */
package com.meldalio.bluecandy.android.timesync

import android.app.Service
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.meldalio.async.rx.SchedulerProvider
import com.meldalio.async.rx.TimerFactory
import com.meldalio.async.rx.plusAssign
import com.meldalio.bluecandy.android.objectgraph.Injector
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

class AndroidCurrentTimeService : Service(), CurrentTimeServiceProvider {

    @Inject internal lateinit var logic: CurrentTimeService
    @Inject internal lateinit var callbackAndroid: AndroidCurrentTimeCallback
    @Inject lateinit var timerFactory: TimerFactory
    @Inject lateinit var schedulerProvider: SchedulerProvider

    private val subscriptions = CompositeSubscription()

    override fun onCreate() {
        super.onCreate()
        // Injection has to come first, because the lateinit fields logic and callbackAndroid are
        // used right after it.
        Injector.INSTANCE.timeSyncComponent.inject(this)

        subscriptions += logic.stopObservable.subscribe { stopSelf() }

        logic.onCreate(this)
    }

    override val currentTimeGattServer: CurrentTimeGattServer
        get() {
            val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // If openGattServer returns null, no service is added, the callback keeps no server
            // and the wrapper is built with null.
            val gattServer = bluetoothManager.openGattServer(this, callbackAndroid)?.apply {
                addService(timeGattService)
                callbackAndroid.gattServer = this
            }
            return AndroidCurrentTimeGattServer(gattServer)
        }

    override val currentTimeCallback: CurrentTimeCallback
        get() = callbackAndroid

    /**
     * Returning null means clients cannot bind, so the service runs only through start requests.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val start = super.onStartCommand(intent, flags, startId)
        logic.onStart()
        return start
    }

    override fun onDestroy() {
        // The logic shuts down the timer and GATT server before the stop subscription is dropped.
        logic.onDestroy()
        subscriptions.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Shared by every service instance: the characteristic allows read and notify, and needs
         * only read permission.
         */
        private val currentTimeCharacteristic = BluetoothGattCharacteristic(CHARACTERISTIC_CURRENT_TIME,
                BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ)

        private val timeGattService = BluetoothGattService(SERVICE_CURRENT_TIME_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(currentTimeCharacteristic)
        }
    }
}
