/*
 * Runs one device's protocols and its controller logic. Protocols registered through
 * requiredProtocol are initialized by init in registration order. init then launches two
 * coroutines in a ui-dispatcher scope. One waits for the Disconnected state, calls onDisconnected
 * and cancels the scope, which stops an onPerform that is still running; the other runs onPerform
 * and reports any non-cancellation exception on errors. Registration must finish before init,
 * which walks the list once.
 */
package com.meldalio.bluecandy.api.gatt.controller

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.protocol.Protocol
import com.meldalio.bluecandy.api.gatt.safeTryEmit
import com.meldalio.bluecandy.api.gatt.specification.DelegatedReadOnlyProperty
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Drives one connected device: its protocols are initialized on the discovered GATT layout, then
 * onPerform runs on the ui dispatcher, and onDisconnected once the connection is gone.
 */
abstract class DeviceController(dispatcherProvider: DispatcherProvider) {

    private val protocols = mutableListOf<Protocol<*>>()

    /**
     * SupervisorJob keeps a failing child from cancelling its sibling.
     */
    private val scope = CoroutineScope(dispatcherProvider.ui + SupervisorJob())

    /**
     * Unbounded replay and buffer keep every error, so a collector subscribing after onPerform
     * failed still receives it.
     */
    private val _errors = MutableSharedFlow<ErrorInfo>(
        replay = Int.MAX_VALUE,
        extraBufferCapacity = Int.MAX_VALUE
    )
    val errors: Flow<ErrorInfo>
        get() = _errors.asSharedFlow()

    /**
     * Registers a protocol that init starts; a missing service makes init throw.
     */
    protected fun <TProtocol : Protocol<*>> requiredProtocol(protocol: TProtocol): DelegatedReadOnlyProperty<TProtocol> {
        protocols += protocol
        return DelegatedReadOnlyProperty(protocol)
    }

    fun init(gattAccess: GattAccess, dataConverterFactory: DataConverterFactory) {
        // An exception thrown by a protocol here leaves init before either coroutine is launched.
        protocols.forEach { it.init(gattAccess, dataConverterFactory) }

        scope.launch {
            gattAccess.state.first { it == GattAccess.State.Disconnected }
            onDisconnected()
            scope.cancel()
        }
        scope.launch {
            try {
                onPerform()
            } catch (e: CancellationException) {
                // Cancellation from the disconnect watcher passes through instead of being
                // reported as an error.
                throw e
            } catch (e: Exception) {
                _errors.safeTryEmit(ErrorInfo(e, "DeviceController"))
            }
        }
    }

    protected abstract suspend fun onPerform()

    protected open fun onDisconnected() {}
}
