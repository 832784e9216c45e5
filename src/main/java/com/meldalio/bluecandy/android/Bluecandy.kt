/*
 * Declares the object graph of the Android Bluetooth layer as one interface of read-only
 * dependencies, covering platform access, threading, GATT, scanning, bonding and device connection
 * management. Provider and ProviderScope describe how a value of type T is built from parameters
 * while reading other dependencies through the scope's bluecandy instance. The two invoke
 * extensions on Provider's companion let providers be written as plain lambdas.
 */
package com.meldalio.bluecandy.android

import android.content.Context
import android.os.HandlerThread
import com.meldalio.async.coroutine.DelayProvider
import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.SchedulerProvider
import com.meldalio.async.rx.TimerFactory
import com.meldalio.bluecandy.android.bonding.AndroidBondStateReceiver
import com.meldalio.bluecandy.android.bonding.BluetoothDeviceBonder
import com.meldalio.bluecandy.android.gatt.BluetoothGattFactory
import com.meldalio.bluecandy.android.socket.AndroidBluetoothSocketConnectionFactory
import com.meldalio.bluecandy.android.socket.BluetoothSocketThreadFactory
import com.meldalio.bluecandy.android.system.SystemFeatureChecker
import com.meldalio.bluecandy.api.BluetoothAdapter
import com.meldalio.bluecandy.api.BluetoothStateChangedPublisher
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceAutoConnectManagerFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnectionFactory
import com.meldalio.bluecandy.core.gatt.internal.arbiter.Arbiter
import com.meldalio.bluecandy.core.scanning.LeScanner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

interface Bluecandy {
    val context: Context
    val locationProvider: LocationProvider
    val systemFeatureChecker: SystemFeatureChecker
    val bluetoothProvider: BluetoothProvider
    val bluetoothSocketThreadFactory: BluetoothSocketThreadFactory
    val gattConnectionFactory: GattConnectionFactory
    val bluetoothDeviceFactory: AndroidBluetoothDevice.Factory
    val bluetoothAdapter: BluetoothAdapter
    val leScannerRx: LeScanner
    val androidBluetoothSocketConnectionFactory: AndroidBluetoothSocketConnectionFactory
    val androidBondStateReceiver: AndroidBondStateReceiver
    val bluetoothDeviceBonder: BluetoothDeviceBonder
    val rxSchedulerProvider: SchedulerProvider
    val rxTimerFactory: TimerFactory
    val dispatcherProvider: DispatcherProvider
    val bluetoothStateChangedPublisher: BluetoothStateChangedPublisher
    val delayProvider: DelayProvider
    val gattScope: CoroutineScope
    val gattDispatcher: CoroutineDispatcher
    val handlerThread: HandlerThread
    val arbiter: Arbiter
    val bluetoothGattFactory: BluetoothGattFactory
    val deviceConfigSet: DeviceConfigSet
    val dataConverterFactory: DataConverterFactory
    val deviceConnectionFactory: DeviceConnectionFactory
    val deviceAutoConnectManagerFactory: DeviceAutoConnectManagerFactory
    val deviceConnectionManager: DeviceConnectionManager

    /**
     * Builds one T per call to provide. ARGS carries inputs supplied by the caller and is Unit
     * when none are needed.
     */
    interface Provider<T, ARGS> {
        fun provide(scope: ProviderScope<T>, params: ARGS): T

        /**
         * An empty companion that serves as the receiver for the invoke extensions below, which is
         * what makes the Bluecandy.Provider { ... } call syntax work.
         */
        companion object
    }

    /**
     * Typed by T so that a scope is tied to the value being provided; its only member is the whole
     * graph.
     */
    interface ProviderScope<T> {
        val bluecandy: Bluecandy
    }
}

/**
 * Provider from a function of the scope and the arguments, e.g. Provider<T, Unit> { p, _ -> ... }.
 */
operator fun <T, ARGS> Bluecandy.Provider.Companion.invoke(
    block: (Bluecandy.ProviderScope<T>, ARGS) -> T,
): Bluecandy.Provider<T, ARGS> = object : Bluecandy.Provider<T, ARGS> {
    // Passes scope and params straight to the lambda, so each provide call runs the block again;
    // nothing is cached here.
    override fun provide(scope: Bluecandy.ProviderScope<T>, params: ARGS): T = block(scope, params)
}

/**
 * Provider of a value that needs nothing from the graph, e.g. Provider { dispatcherProvider }.
 */
operator fun <T> Bluecandy.Provider.Companion.invoke(
    block: () -> T,
): Bluecandy.Provider<T, Unit> = object : Bluecandy.Provider<T, Unit> {
    // Ignores both scope and params, so the block has no access to the graph.
    override fun provide(scope: Bluecandy.ProviderScope<T>, params: Unit): T = block()
}
