/*
 * Connects to one Bluetooth device through a GattConnection and starts that device type's
 * controller once GATT access is ready. autoConnect must run before close: it creates the
 * connection, feeds the connection's errors into the ErrorCollector and subscribes to ready and
 * state events. Each ready event builds and initialises a controller, and a failure leads to a
 * retry or to close. State events update _state, and Disconnected completes onDisconnected and
 * cancels the coroutine scope.
 */
package com.meldalio.bluecandy.core.gatt.deviceconnection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.api.BluetoothAdapter
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.api.gatt.access.GattAccessException
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnection as ApiDeviceConnection
import com.meldalio.bluecandy.core.errors.ErrorCollector
import com.meldalio.bluecandy.core.errors.TagFactory
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnection
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnectionFactory
import com.meldalio.monitoring.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import rx.Completable
import rx.Subscription
import rx.subjects.AsyncSubject

class DeviceConnection(
    private val bluetoothAdapter: BluetoothAdapter,
    private val deviceInfo: BluetoothDeviceInfo,
    private val gattConnectionFactory: GattConnectionFactory,
    private val deviceConfigSet: DeviceConfigSet,
    private val dataConverterFactory: DataConverterFactory,
    dispatcherProvider: DispatcherProvider,
) : ApiDeviceConnection {

    companion object {
        private val tagFactory = TagFactory("DeviceConnection")
    }

    private val tag = tagFactory.create()

    private lateinit var connection: GattConnection

    /**
     * Set by autoConnect and checked by close, and close does not reset it.
     */
    private var autoConnected: Boolean = false

    /**
     * The subject gets no values, only onCompleted, so onDisconnected completes once Disconnected
     * arrives and late subscribers still see that. It is serialized because completion comes from
     * connection callbacks.
     */
    private val onDisconnectSubject = AsyncSubject.create<Unit>().toSerialized()
    val onDisconnected: Completable = onDisconnectSubject.toCompletable()

    private val _state =
        MutableStateFlow<ApiDeviceConnection.State>(ApiDeviceConnection.State.Pending)

    /**
     * errorCollector is given this scope, so cancelling the job on Disconnected also cancels every
     * coroutine started in that scope.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(dispatcherProvider.io + supervisorJob)

    /**
     * The block writes deviceTypeId into properties, tying the collector's errors to the device
     * type.
     */
    private val errorCollector = ErrorCollector(scope, tag) {
        properties["deviceTypeId"] = deviceInfo.typeId
    }
    override val errors: Flow<ErrorInfo>
        get() = errorCollector.errors

    /**
     * Counts GattAccessException failures for the whole life of this object and is never reset,
     * even after a successful init.
     */
    private var retryCount = 0
    private lateinit var onGattAccessReadySubscription: Subscription

    @Synchronized
    @Throws(BluetoothException::class)
    override fun autoConnect() {
        // If this throws, autoConnected stays false and close still rejects the call.
        val bluetoothDevice = bluetoothAdapter.getBluetoothDevice(deviceInfo.address)

        // connection is assigned before any subscription, because the callbacks and close read it.
        connection = gattConnectionFactory.autoConnect(bluetoothDevice)
        autoConnected = true

        errorCollector.add(connection.errors)

        // Only this subscription is kept, so close can stop further ready events. An error on this
        // stream closes the connection.
        onGattAccessReadySubscription = connection.onGattAccessReady
            .subscribe(
                ::onGattAccessReady,
                ::closeConnectionOnUnknownError,
            )

        connection.onStateChanged
            .subscribe(::onStateChanged)
    }

    @Synchronized
    override fun close() {
        if (!autoConnected)
            throw IllegalStateException("Can only close connection: No connection was established")

        // Unsubscribing first means no new controller init starts during disconnect. The state
        // subscription stays active to deliver Disconnected.
        onGattAccessReadySubscription.unsubscribe()
        connection.disconnect()
    }

    private fun onGattAccessReady(access: GattAccess) {
        // A new controller is built on every ready event, including the ones that follow
        // retryAccessReady.
        val controller = deviceConfigSet.get(deviceInfo.typeId)
            .controllerFactory.create(deviceInfo)

        errorCollector.add(controller.errors)

        try {
            controller.init(
                gattAccess = access,
                dataConverterFactory = dataConverterFactory,
            )
        } catch (e: GattAccessException) {
            // The access description is only used as log text.
            retryOrCloseConnection(access.toString(), e)
        } catch (e: IllegalArgumentException) {
            closeConnectionOnIllegalArgumentError(e)
        }
    }

    private fun retryOrCloseConnection(gattAccessDescription: String, e: GattAccessException) {
        Log.logNonFatalCrash(e, "Retry or close connection: $gattAccessDescription")
        // The increment happens before the comparison: the first and second failures give 1 and 2
        // and trigger retries, while the third gives 3 and closes.
        if (++retryCount < 3) {
            connection.retryAccessReady()
        } else {
            close()
            Log.i(tag, "Max retries reached, closing connection")
        }
    }

    private fun closeConnectionOnUnknownError(e: Throwable) {
        close()
        Log.logNonFatalCrash(e, "Unhandled error during gatt access")
    }

    private fun closeConnectionOnIllegalArgumentError(e: IllegalArgumentException) {
        close()
        Log.logNonFatalCrash(e, "Disconnection: device removed while controller was started")
    }

    private fun onStateChanged(state: GattConnection.State) {
        _state.value = when (state) {
            GattConnection.State.Pending,
            GattConnection.State.Connected,
            GattConnection.State.ConnectedServicesDiscovered -> ApiDeviceConnection.State.Pending

            GattConnection.State.GattAccessReady -> ApiDeviceConnection.State.Ready

            GattConnection.State.Disconnecting,
            GattConnection.State.Disconnected -> ApiDeviceConnection.State.Disconnected
        }

        // Disconnecting maps to the Disconnected API state, but only the final Disconnected
        // completes onDisconnected and cancels the scope.
        if (state == GattConnection.State.Disconnected) {
            onDisconnectSubject.onCompleted()
            supervisorJob.cancel()
        }
    }

    override fun toString() = tag
}
