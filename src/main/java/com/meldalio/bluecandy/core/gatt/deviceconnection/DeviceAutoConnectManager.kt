/*
 * Keeps one device connected while enabled. enable makes a DeviceConnection through the factory
 * and starts autoConnect. Each disconnect or autoConnect failure drops that connection and, while
 * still enabled, starts a timer whose delay comes from the device type's config; when it fires, a
 * new connection is made. Errors from each connection, plus autoConnect failures, are tagged with
 * this manager's name and replayed to every collector of errors. Connection state changes run
 * under the object's lock, and disable closes the connection and stops any pending timer.
 */
package com.meldalio.bluecandy.core.gatt.deviceconnection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.Timer
import com.meldalio.async.rx.TimerFactory
import com.meldalio.async.rx.plusAssign
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionFactory
import com.meldalio.bluecandy.api.gatt.safeTryEmit
import com.meldalio.bluecandy.core.errors.TagFactory
import com.meldalio.monitoring.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rx.subscriptions.CompositeSubscription
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceAutoConnectManager as CoreDeviceAutoConnectManager

/**
 * Safely and consistently uses the [DeviceConnection].
 */
class DeviceAutoConnectManager(
    private val deviceInfo: BluetoothDeviceInfo,
    private val deviceConnectionFactory: DeviceConnectionFactory,
    private val deviceConfigSet: DeviceConfigSet,
    private val timerFactory: TimerFactory,
    dispatcherProvider: DispatcherProvider,
) : CoreDeviceAutoConnectManager {

    /**
     * SupervisorJob keeps one failed error collector from cancelling the scope, so later
     * connections can still launch theirs.
     */
    private val scope = CoroutineScope(dispatcherProvider.io + SupervisorJob())

    /**
     * Unbounded replay and buffer mean an emit never waits or drops for lack of space, and a late
     * collector still receives every past error.
     */
    private val _errors = MutableSharedFlow<ErrorInfo>(
        replay = Int.MAX_VALUE,
        extraBufferCapacity = Int.MAX_VALUE
    )
    override val errors: Flow<ErrorInfo>
        get() = _errors.asSharedFlow()

    private val name = tagFactory.create()

    private var enabled = false

    private var currentDeviceConnection: DeviceConnection? = null

    /**
     * This is a var because reset replaces it: an unsubscribed CompositeSubscription immediately
     * unsubscribes anything added later.
     */
    private var subscriptions = CompositeSubscription()
    /**
     * Non-null while a reconnect delay is pending; scheduledReconnect clears it before connecting.
     */
    private var reconnectTimer: Timer? = null

    private var connectionErrorJob: Job? = null

    val isReconnectScheduled: Boolean
        get() = reconnectTimer != null

    val isEnabled: Boolean
        get() = enabled

    @Synchronized
    override fun enable() {
        if (!isEnabled) {
            enabled = true
            // A connection can still be present after disable, because disable only closes it and
            // clearing waits for the onDisconnected callback.
            if (currentDeviceConnection == null) {
                connect()
            }
        }
    }

    @Synchronized
    override fun disable() {
        if (isEnabled) {
            enabled = false
            currentDeviceConnection?.close()
            if (isReconnectScheduled) {
                reconnectTimer?.stop()
                reconnectTimer = null
            }
        }
    }

    @Synchronized
    private fun connect() {
        // A pending timer will call connect itself, so connecting now would create a second
        // connection.
        if (isReconnectScheduled) {
            Log.logNonFatalCrash(Throwable("DeviceAutoConnectManager: connect called even though a reconnect delay timer was scheduled."))
            return
        }

        checkConnectionDoesNotExist()
        // The cast throws ClassCastException if the factory returns any other
        // DeviceConnectionFactory result type.
        val deviceConnection = deviceConnectionFactory.create(deviceInfo) as DeviceConnection

        subscriptions.plusAssign(deviceConnection.onDisconnected.subscribe(this::onDisconnected))
        // The previous connection's error collector is cancelled here, because reset does not stop
        // it.
        connectionErrorJob?.cancel()
        connectionErrorJob = deviceConnection.errors
            .onEach {
                onError(it)
            }
            .launchIn(scope)

        // The connection is stored only after autoConnect succeeds. On failure it is never stored,
        // and onDisconnected clears its subscription and schedules a retry while enabled.
        try {
            deviceConnection.autoConnect()
            currentDeviceConnection = deviceConnection
        } catch (e: BluetoothException) {
            onError(ErrorInfo(e, "Could not autoConnect. Is the bluetooth adapter enabled?"))
            onDisconnected()
        }
    }

    @Synchronized
    private fun onDisconnected() {
        reset()

        if (isEnabled) {
            scheduleReconnect()
        }
    }

    /**
     * Not synchronized, so it can run from the error collector on the io dispatcher while connect
     * holds the lock.
     */
    private fun onError(info: ErrorInfo) {
        info.append(name)
        _errors.safeTryEmit(info)
    }

    @Synchronized
    private fun reset() {
        subscriptions.unsubscribe()
        subscriptions = CompositeSubscription()
        currentDeviceConnection = null
    }

    @Synchronized
    private fun scheduleReconnect() {
        // A second disconnect while a timer is waiting does not start another timer.
        if (!isReconnectScheduled) {
            val repeatConfig = deviceConfigSet.get(deviceInfo.typeId).reconnectDelay
            val timer = timerFactory.create(repeatConfig.time, repeatConfig.timeUnit)
            timer.start(this::scheduledReconnect)
            reconnectTimer = timer
        }
    }

    @Synchronized
    internal fun scheduledReconnect() {
        // The guard ignores a firing after disable has cleared the timer. The timer is cleared
        // before connect, because connect refuses to run while one is scheduled.
        if (isReconnectScheduled && currentDeviceConnection == null) {
            reconnectTimer = null
            connect()
        }
    }

    private fun checkConnectionDoesNotExist() {
        // Only logs a non-fatal report, so connect carries on and replaces the stored connection.
        if (currentDeviceConnection != null) {
            Log.logNonFatalCrash(IllegalStateException("Cannot connect when a connection is already assigned"))
        }
    }

    override fun toString() = name

    companion object {
        private val tagFactory = TagFactory("DeviceAutoConnectManager")
    }
}
