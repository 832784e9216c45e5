/*
 * Follows one GATT connection through the State machine, driven by lower-layer callbacks received
 * in the inner Callback. Connection-state and service-discovery callbacks do not change state
 * directly. They enqueue lambdas on the arbiter, which then update the state, discover services,
 * build the GattAccess, disconnect and close. Read and write results go to the Action currently
 * running in the ActionQueue, while notifications fan out per characteristic through
 * CharacteristicChangedDistributor. Every error is replayed on errors and is followed by a queued
 * disconnect. init(remote) must run before any step that touches remote.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.binarydata.DataReader
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.bluecandy.api.gatt.GattStatusException
import com.meldalio.bluecandy.api.gatt.safeTryEmit
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.api.gatt.access.Descriptor
import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.core.errors.TagFactory
import com.meldalio.bluecandy.core.gatt.internal.ConnectionState
import com.meldalio.bluecandy.core.gatt.internal.GattCallback
import com.meldalio.bluecandy.core.gatt.internal.GattRemote
import com.meldalio.bluecandy.core.gatt.internal.actions.Action
import com.meldalio.bluecandy.core.gatt.internal.actions.ActionQueue
import com.meldalio.bluecandy.core.gatt.internal.arbiter.Arbiter
import com.meldalio.bluecandy.core.gatt.internal.arbiter.ArbiterBuffer
import com.meldalio.bluecandy.core.gatt.internal.arbiter.enqueueAction as enqueueFollowUpAction
import com.meldalio.monitoring.log.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import rx.Completable
import rx.Observable
import rx.subjects.BehaviorSubject

// Main access to one opened connection
class GattConnection(
    arbiter: Arbiter,
    private val actionQueue: ActionQueue
) {
    /**
     * Transitions only move forward. changeStatusIntern checks each change against the table
     * there, Disconnecting and Disconnected can be reached from every earlier state, and
     * Disconnected is final.
     */
    enum class State {
        /** No bluetooth operation has happened */
        Pending,

        /** the "connected" callback was received but services weren't discovered */
        Connected,

        /** lower layer was informed, that services were discovered, but internal access not intialized */
        ConnectedServicesDiscovered,

        /** after [gattAccessReadyIntern], but was not closed yet. */
        GattAccessReady,

        /**
         * disconnect requested but not "disconnected" callback received.
         */
        Disconnecting,

        /** after [closeIntern] was called. GATT connection was closed after disconnect */
        Disconnected,
    }

    /**
     * Created per instance from the shared companion factory; used as the log tag, appended to
     * every reported error and returned by toString.
     */
    private val tag: String = tagFactory.create()

    /**
     * Wraps the constructor arbiter; every state-changing step is enqueued here rather than run on
     * the callback thread.
     */
    private val arbiter = ArbiterBuffer(arbiter)

    private val _state = MutableStateFlow(State.Pending)
    val state: StateFlow<State>
        get() = _state

    /**
     * Seeded with Pending so a late subscriber still receives the current state;
     * changeStatusIntern keeps it in step with _state.
     */
    private val onStateChangedSubject = BehaviorSubject.create(state.value)
    /**
     * Has no initial value; it emits one GattAccess for each successful gattAccessReadyIntern.
     */
    private val onGattAccessReadySubject = BehaviorSubject.create<GattAccess>()
    private val characteristicChangedDistributor = CharacteristicChangedDistributor(actionQueue)
    /**
     * Unbounded replay keeps every error for collectors that subscribe later, and the unbounded
     * extra buffer keeps safeTryEmit from running out of space.
     */
    private val _errors = MutableSharedFlow<ErrorInfo>(
        replay = Int.MAX_VALUE,
        extraBufferCapacity = Int.MAX_VALUE
    )
    /**
     * Set by the first DISCONNECTED callback; from then on every connection-state callback is
     * dropped, so that path enqueues closeIntern only once.
     */
    private var disconnectEventReceived: Boolean = false

    val onStateChanged: Observable<State> = onStateChangedSubject.asObservable()
    val onGattAccessReady: Observable<GattAccess> = onGattAccessReadySubject.asObservable()
    val errors: Flow<ErrorInfo>
        get() = _errors.asSharedFlow()

    /**
     * toCompletable ignores items and finishes only when onStateChangedSubject completes, which
     * happens in dispose after closeIntern.
     */
    val onDisconnected: Completable =
        onStateChanged.filter { it == State.Disconnected }.toCompletable()

    /**
     * Inner class instance handed to the lower layer; it shares this connection's arbiter, queue
     * and flags.
     */
    val callback: GattCallback = Callback()

    /**
     * Assigned only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var remote: GattRemote

    init {
        // Errors from queued actions take the same path as connection errors, including the throw
        // when nobody collects errors.
        actionQueue.onError.subscribe {
            reportError(it)
        }
    }

    /**
     * Stores remote before enabling the arbiter, so actions enqueued on the arbiter can use remote
     * once it is enabled.
     */
    fun init(remote: GattRemote) {
        Log.setValue("DeviceConnectionTag", tag)
        Log.i(tag, "connection created: ${state.value.name}")
        this.remote = remote
        arbiter.enable()
    }

    fun getCharacteristicChangedObservable(characteristicId: Characteristic.Id): Observable<DataReader> {
        return characteristicChangedDistributor.getObservable(characteristicId)
    }

    fun enqueueAction(action: Action) {
        actionQueue.enqueue(action)
    }

    /**
     * Disconnects the connection, unless it is already disconnecting or disconnected.
     */
    fun disconnect() {
        // The state check happens when the action runs, so several calls before it runs move to
        // Disconnecting only once.
        arbiter.enqueueAction {
            disconnectIntern()
        }
    }

    /**
     * Acts only while the state is still ConnectedServicesDiscovered, that is while no earlier
     * gattAccessReadyIntern has reached GattAccessReady.
     */
    fun retryAccessReady() {
        arbiter.enqueueAction {
            if (state.value == State.ConnectedServicesDiscovered) {
                gattAccessReadyIntern()
                Log.i(tag, "Retry attempt")
            } else {
                Log.i(tag, "Retry attempted and ignored, because the state already changed to ${state.value.name}")
            }
        }
    }

    private fun disconnectIntern() {
        if (state.value != State.Disconnecting && state.value != State.Disconnected) {
            // The state changes before remote.disconnect runs as a follow-up. The DISCONNECTED
            // callback that comes later leads to closeIntern.
            changeStatusIntern(State.Disconnecting)
            arbiter.enqueueFollowUpAction {
                remote.disconnect()
            }
        }
    }

    internal fun closeIntern() {
        // Makes repeated close requests harmless, for example a DISCONNECTED callback arriving
        // after an error-triggered close.
        if (state.value == State.Disconnected) {
            return
        }
        // The state goes to Disconnected first so observers receive it before the queue and remote
        // are torn down.
        changeStatusIntern(State.Disconnected)

        actionQueue.dispose()
        remote.close()

        // Completing the subjects is deferred to a follow-up action so the Disconnected item is
        // emitted before completion.
        arbiter.enqueueFollowUpAction {
            dispose()
        }
    }

    internal fun dispose() {
        onStateChangedSubject.onCompleted()
        onGattAccessReadySubject.onCompleted()
        characteristicChangedDistributor.dispose()
    }

    /**
     * An invalid transition is reported and then still applied: GattAccessReady to Connected
     * reports an error and sets Connected. If reportError throws because nobody collects errors,
     * the state stays unchanged.
     */
    @Synchronized
    internal fun changeStatusIntern(state: State) {
        val isValid = when(this.state.value) {
            State.Pending -> state in arrayOf(State.Connected, State.Disconnecting, State.Disconnected)
            State.Connected -> state in arrayOf(State.ConnectedServicesDiscovered, State.Disconnecting, State.Disconnected)
            State.ConnectedServicesDiscovered -> state in arrayOf(State.GattAccessReady, State.Disconnecting, State.Disconnected)
            State.GattAccessReady -> state in arrayOf(State.Disconnecting, State.Disconnected)
            State.Disconnecting -> state in arrayOf(State.Disconnected)
            State.Disconnected -> false
        }

        if (!isValid) {
            val errorMessage = "State transition is invalid from ${this.state.value} to $state. " +
                    "Check documentation of GattConnection for more information."
            reportError(ErrorInfo(GattConnectionException(errorMessage), "GattConnection"))
        }

        logConnectionStateChange(tag, "changeStatusIntern: ${state.name}")
        _state.value = state

        onStateChangedSubject.onNext(state)
    }

    internal fun discoverServicesIntern() {
        remote.discoverServices()
    }

    internal fun gattAccessReadyIntern() {
        // The GattAccess is fetched before the state changes, so if getGattAccess throws, the
        // state remains ConnectedServicesDiscovered and retryAccessReady can try again.
        val gattAccess = remote.getGattAccess(this)
        changeStatusIntern(State.GattAccessReady)
        onGattAccessReadySubject.onNext(gattAccess)
    }

    private fun reportError(info: ErrorInfo) {
        // queue the error, so threads are synchronized
        if (_errors.subscriptionCount.value == 0) {
            throw GattConnectionException(message = "No error handler for GattConnection defined and error occurred. Please subscribe to onError and handle errors.", info.throwable)
        }
        info.append(tag)
        // Emitting and disconnecting run as one arbiter action. The nested disconnect enqueues a
        // further action, so the disconnect runs after this one.
        arbiter.enqueueAction {
            _errors.safeTryEmit(info)
            // We disconnect as soon as an error occurs.
            if (state.value != State.Disconnected) {
                disconnect()
            }
        }
    }

    inner class Callback : GattCallback {
        override fun onConnectionStateChange(newConnectionState: ConnectionState, status: GattStatus) {
            logConnectionStateChange(tag, "GattCallback::onConnectionStateChange: ${newConnectionState.name}, status: ${status.message}")

            // Also drops a CONNECTED callback that arrives after the disconnect event.
            if (disconnectEventReceived) {
                return
            }

            if (newConnectionState === ConnectionState.CONNECTED) {
                // A failed status is reported, which leads to a disconnect, instead of advancing
                // to Connected.
                if (!errorReported(status)) {
                    arbiter.enqueueAction {
                        changeStatusIntern(State.Connected)
                        discoverServicesIntern()
                    }
                }
            } else if (newConnectionState === ConnectionState.DISCONNECTED) {
                // The flag is set on the callback thread, not inside the arbiter, so later
                // callbacks are dropped at once.
                disconnectEventReceived = true
                arbiter.enqueueAction {
                    closeIntern()
                }
            }
        }

        override fun onServicesDiscovered(status: GattStatus) {
            if (!errorReported(status)) {
                // Both state steps and the GattAccess creation happen in one arbiter action.
                arbiter.enqueueAction {
                    changeStatusIntern(State.ConnectedServicesDiscovered)
                    gattAccessReadyIntern()
                }
            }
        }

        /**
         * Returns true only when the status is a failure and has been reported.
         */
        private fun errorReported(status: GattStatus): Boolean {
            return if (status.failure) {
                reportError(ErrorInfo(GattStatusException(status), tag))
                true
            } else {
                false
            }
        }

        /**
         * Notifications bypass the arbiter and go straight to per-characteristic subscribers.
         */
        override fun onCharacteristicChanged(characteristicId: Characteristic.Id, dataReader: DataReader) {
            characteristicChangedDistributor.next(characteristicId, dataReader)
        }

        override fun onCharacteristicRead(characteristicId: Characteristic.Id, dataReader: DataReader, status: GattStatus) {
            callbackForCurrentAction { action -> action.onCharacteristicRead(characteristicId, dataReader, status) }
        }

        override fun onCharacteristicWrite(characteristicId: Characteristic.Id, status: GattStatus) {
            callbackForCurrentAction { action -> action.onCharacteristicWrite(characteristicId, status) }
        }

        override fun onDescriptorRead(descriptorId: Descriptor.Id, dataReader: DataReader, status: GattStatus) {
            callbackForCurrentAction { action -> action.onDescriptorRead(descriptorId, dataReader, status) }
        }

        override fun onDescriptorWrite(descriptorId: Descriptor.Id, status: GattStatus) {
            callbackForCurrentAction { action -> action.onDescriptorWrite(descriptorId, status) }
        }

        /**
         * Each result goes to whichever Action the queue is currently running.
         */
        fun callbackForCurrentAction(callbackAction: (Action) -> Unit) {
            actionQueue.tryExecuteForRunningAction(callbackAction)
        }

        override fun onFatalError(reasons: List<BluetoothException>) {
            // Every reason is reported on its own. The disconnects they enqueue after the first
            // are skipped once the state is Disconnecting.
            for (reason in reasons) {
                reportError(ErrorInfo(reason, tag))
            }
        }
    }

    private fun logConnectionStateChange(tag: String, message: String) {
        // separated method to find most of the logs statements
        Log.i(tag, message)
    }

    override fun toString(): String {
        return tag
    }

    companion object {
        /**
         * Shared by all instances; each connection draws its tag from it.
         */
        private val tagFactory = TagFactory("GattConnection")
    }
}
