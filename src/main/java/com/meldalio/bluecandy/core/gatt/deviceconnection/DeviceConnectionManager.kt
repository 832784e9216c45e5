/*
 * Keeps one DeviceAutoConnectManager per device address and enables or disables all of them as the
 * Bluetooth adapter state changes. connect creates a manager once per address, matches it to the
 * adapter's current state and feeds its errors, tagged with adapter details, into one shared
 * errors flow. disconnectAll disables and forgets every manager and stops their error collection.
 * The mutating methods are synchronized so that connect and adapter state updates do not
 * interleave.
 */
package com.meldalio.bluecandy.core.gatt.deviceconnection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.api.BluetoothAdapter
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.BluetoothStateChangedPublisher
import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceAutoConnectManager
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceAutoConnectManagerFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager as ApiDeviceConnectionManager
import com.meldalio.bluecandy.core.errors.TagFactory
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DeviceConnectionManager(
    private val bluetoothAdapter: BluetoothAdapter,
    bluetoothStateChangedPublisher: BluetoothStateChangedPublisher,
    private val deviceAutoConnectManagerFactory: DeviceAutoConnectManagerFactory,
    dispatcherProvider: DispatcherProvider,
) : ApiDeviceConnectionManager {

    companion object {
        private val tagFactory = TagFactory("DeviceConnectionManager")
    }

    private val tag = tagFactory.create()

    /**
     * Keyed by device address, so repeated connect calls for one address reuse the first manager.
     */
    private val devices = ConcurrentHashMap<String, DeviceAutoConnectManager>()

    /**
     * Uses the same keys as devices, so that each collection job can be cancelled.
     */
    private val errorCollectionJobs = ConcurrentHashMap<String, Job>()

    /**
     * Reads _errors, which is declared below. This is fine because the getter only runs after
     * construction.
     */
    override val errors: Flow<ErrorInfo>
        get() = _errors.asSharedFlow()

    private val scope = CoroutineScope(dispatcherProvider.io + SupervisorJob())
    /**
     * Replay and extra buffer are both Int.MAX_VALUE, so emit never suspends and every past error
     * is replayed to each new collector.
     */
    private val _errors = MutableSharedFlow<ErrorInfo>(Int.MAX_VALUE, Int.MAX_VALUE)

    /**
     * This block must follow scope and _errors, since property initializers and init blocks run in
     * declaration order.
     */
    init {
        bluetoothStateChangedPublisher.state
            .onEach { enabled ->
                updateEnabledAll(enabled)
            }
            .launchIn(scope)
    }

    @Synchronized
    override fun connect(deviceInfo: BluetoothDeviceInfo) {
        // getOrPut only calls the factory when the address is absent, and @Synchronized stops two
        // callers from creating managers for one address.
        devices.getOrPut(deviceInfo.address) {
            deviceAutoConnectManagerFactory.create(deviceInfo).also {
                // New managers copy the adapter's current state, because later state events only
                // reach managers already in devices.
                updateEnabled(it, bluetoothAdapter.isEnabled)

                errorCollectionJobs[deviceInfo.address] =
                    it.errors.onEach { error ->
                        error.append(tag)

                        // The adapter values are read when each error is emitted, not when connect
                        // runs.
                        error.properties["bluetoothAdapter.bondedDevices.count"] =
                            bluetoothAdapter.bondedDevices.size.toString()
                        error.properties["bluetoothAdapter.isEnabled"] =
                            bluetoothAdapter.isEnabled.toString()
                        _errors.emit(error)
                    }.launchIn(scope)
            }
        }
    }

    @Synchronized
    private fun updateEnabled(
        autoConnect: DeviceAutoConnectManager,
        enabled: Boolean,
    ) {
        if (enabled) autoConnect.enable()
        else autoConnect.disable()
    }

    @Synchronized
    private fun updateEnabledAll(
        enabled: Boolean,
    ) {
        devices.values.forEach { updateEnabled(it, enabled) }
    }

    @Synchronized
    override fun disconnectAll() {
        // disconnect all
        updateEnabledAll(false)

        // After clearing, a later connect for the same address builds a fresh manager.
        devices.clear()

        // Cancelling the jobs stops forwarding from the dropped managers, but errors already in
        // _errors stay replayable.
        errorCollectionJobs.values.forEach { it.cancel() }
        errorCollectionJobs.clear()
    }

    override fun toString() = tag
}
