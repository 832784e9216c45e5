package com.meldalio.bluecandy.glucometer.sdk.connection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager
import com.meldalio.bluecandy.glucometer.sdk.objectgraph.DaggerInjector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Connects glucometers and hands each GlucometerController made for them to onGlucometerController
 * on the ui dispatcher, before the controller starts performing.
 */
class DeviceConnectionController(private val onGlucometerController: (GlucometerController) -> Unit) {

    @Inject
    lateinit var deviceConnectionManager: DeviceConnectionManager

    @Inject
    lateinit var glucometerControllerPublisher: GlucometerControllerPublisher

    @Inject
    lateinit var dispatcherProvider: DispatcherProvider

    private var onError: (ErrorInfo) -> Unit = {}

    private val scope: CoroutineScope

    init {
        DaggerInjector.blueCandyComponent?.inject(this)
            ?: throw IllegalStateException("Connectivity SDK requires initialization call")

        scope = CoroutineScope(dispatcherProvider.ui + SupervisorJob())
        // Subscribed at once, because the publisher keeps no controllers for late collectors.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            glucometerControllerPublisher.controllers.collect { onGlucometerController(it) }
        }
        deviceConnectionManager.errors
            .onEach { onError(it) }
            .launchIn(scope)
    }

    fun setOnError(onError: (ErrorInfo) -> Unit) {
        this.onError = onError
    }

    fun connect(deviceInfo: BluetoothDeviceInfo) {
        deviceConnectionManager.connect(deviceInfo)
    }

    /**
     * Disconnects every device and stops handing out controllers and errors.
     */
    fun disconnectAll() {
        deviceConnectionManager.disconnectAll()
        scope.cancel()
    }
}
