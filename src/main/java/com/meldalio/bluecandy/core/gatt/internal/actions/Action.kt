/*
 * Models one piece of GATT work with a one-shot lifecycle: run starts it, and a subclass ends it
 * by calling succeed or fail, either from onRun or from a GATT callback it overrides. A
 * synchronized state machine of private states, each mapped to a public Pending, Running or Done,
 * decides which run, cancel, timeout, success and failure calls take effect. Only the first ending
 * is reported on onDone, as either completion or an error. A timeout timer starts on run and stops
 * when the action ends or is cancelled while running.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import com.meldalio.async.rx.Timer
import com.meldalio.binarydata.DataReader
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.bluecandy.api.gatt.GattStatusException
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.api.gatt.access.Descriptor
import rx.Completable
import rx.subjects.AsyncSubject

internal open class UnexpectedCharacteristicIdException(
        source: Action,
        expectedId: Characteristic.Id,
        currentId: Characteristic.Id
) : ActionException(
        source,
        createUnexpectedExceptionMessage("Characteristic", source, expectedId.toString(), currentId.toString())
)

internal open class UnexpectedDescriptorIdException(
        source: Action,
        expectedId: Descriptor.Id,
        currentId: Descriptor.Id
) : ActionException(
        source,
        createUnexpectedExceptionMessage("Descriptor", source, expectedId.toString(), currentId.toString())
)

/**
 * Emitted when the timer started by run fires before the action has ended.
 */
internal open class RunTimeoutException(
        source: Action
) : ActionException(
        source,
        "Time ran out while running ${source::class.java.simpleName}"
)

private class InvalidInternalStateException(
        source: Action,
        internalState:  String,
        expectedInternalState: String,
        actualInternalState: String
) : ActionException(
        source,
        "Can't change internal state to $internalState.\n" +
                "expectedState=$expectedInternalState\n" +
                "actualState=$actualInternalState"
)

class UnexpectedCallbackException(
        source: Action,
        callback: String
) : ActionException(
        source,
        "Unexpected callback:\n" +
                "action=$source\n" +
                "callback=$callback"
)

abstract class Action {

    enum class State { Pending, Running, Done }

    val state: State get() = internalState.publicState

    companion object {
        /**
         * Names the states from which success or failure may be reported; it is used only in the
         * error message.
         */
        private val changeToExpectedInternalStates = "${InternalState.Running}" + " or ${InternalState.CancelledRun}"
    }

    private var internalState: InternalState = InternalState.Pending

    /**
     * AsyncSubject replays its terminal event, so a subscriber that arrives after the action ended
     * still gets the outcome. Events go out through the serialized view, and the raw subject is
     * only read to check completion.
     */
    private val onDoneSubject = AsyncSubject.create<Unit>()
    private val onDoneSubjectSerialized = onDoneSubject.toSerialized()
    val onDone: Completable get() = onDoneSubjectSerialized.toCompletable()
    /**
     * A new timer per read; changeStateToRunning reads it once and keeps that instance so it can
     * be stopped later.
     */
    protected open val timeout: Timer get() = DefaultActionTimeout()
    private var timeoutTimer: Timer? = null

    /**
     * Does nothing if the action was cancelled before running, and throws if called a second time.
     * An exception thrown by onRun fails the action instead of escaping.
     */
    fun run() {
        if (changeStateToRunning()) {
            try {
                onRun()
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    private fun stopTimeoutTimer() {
        timeoutTimer?.stop()
    }

    /**
     * Emits CancelledException only if the action was pending or running; once it has ended, this
     * call is a no-op.
     */
    fun tryCancel() {
        if (changeStateToCancelled()) {
            emitError(CancelledException(this))
        }
    }

    /**
     * Called by the timer started in changeStateToRunning; like tryCancel, it has no effect once
     * the action is done.
     */
    internal fun timeoutOccurred() {
        if (changeStateToCancelled()) {
            emitError(RunTimeoutException(this))
        }
    }

    /**
     * If the action was cancelled mid-run, for example by a callback arriving after tryCancel, the
     * success is only recorded internally, because onDone already carries the CancelledException.
     */
    protected open fun succeed() {
        if (changeStateToSuccess()) {
            onDoneSubjectSerialized.onCompleted()
        }
    }

    protected open fun fail(error: Exception) {
        if (changeStateToFailed()) {
            emitError(error)
        }
    }

    /**
     * Each state change out of Pending or Running returns true at most once, so no more than one
     * terminal event ever reaches onDone.
     */
    private fun emitError(e: Exception) {
            if (onDoneSubject.hasCompleted()) {
                throw IllegalStateException("Want to emit error, but onDone already completed.\n" +
                        "new error: ${e}\n")
            }
            onDoneSubjectSerialized.onError(e)
    }

    @Synchronized
    private fun changeStateToRunning(): Boolean = when (internalState) {
        InternalState.Pending -> {
            internalState = InternalState.Running
            val timer = timeout
            timer.start { timeoutOccurred() }
            timeoutTimer = timer
            true
        }
        InternalState.CancelledPending -> {
            internalState = InternalState.CancelledVoid
            false
        }
        else -> {
            throw ActionException(this, "Action can only be run once.")
        }
    }

    @Synchronized
    private fun changeStateToCancelled(): Boolean = when (internalState) {
        InternalState.Pending -> {
            internalState = InternalState.CancelledPending
            true
        }
        InternalState.Running -> {
            internalState = InternalState.CancelledRun; stopTimeoutTimer(); true
        }
        else -> {
            false
        }
    }

    @Synchronized
    private fun changeStateToSuccess(): Boolean = when (internalState) {
        InternalState.Running -> {
            internalState = InternalState.DoneSuccess; stopTimeoutTimer(); true
        }
        InternalState.CancelledRun -> {
            internalState = InternalState.CancelledInternSuccess; false
        }
        else -> {
            throw InvalidInternalStateException(this, "success", changeToExpectedInternalStates, internalState.toString())
        }
    }

    @Synchronized
    private fun changeStateToFailed(): Boolean = when (internalState) {
        InternalState.Running -> {
            internalState = InternalState.DoneFailed; stopTimeoutTimer(); true
        }
        InternalState.CancelledRun -> {
            internalState = InternalState.CancelledInternFailed; false
        }
        else -> {
            throw InvalidInternalStateException(this, "failed", changeToExpectedInternalStates, internalState.toString())
        }
    }

    protected abstract fun onRun()

    /**
     * Each default callback fails the action, so a subclass overrides only the callbacks it
     * expects.
     */
    open fun onCharacteristicRead(
            characteristicId: Characteristic.Id,
            dataReader: DataReader,
            status: GattStatus
    ) {
        fail(UnexpectedCallbackException(this, "onCharacteristicRead"))
    }

    open fun onCharacteristicWrite(
            characteristicId: Characteristic.Id,
            status: GattStatus
    ) {
        fail(UnexpectedCallbackException(this, "onCharacteristicWrite"))
    }

    open fun onDescriptorRead(
            descriptorId: Descriptor.Id,
            dataReader: DataReader,
            status: GattStatus
    ) {
        fail(UnexpectedCallbackException(this, "onDescriptorRead"))
    }

    open fun onDescriptorWrite(
            descriptorId: Descriptor.Id,
            status: GattStatus
    ) {
        fail(UnexpectedCallbackException(this, "onDescriptorWrite"))
    }

    /**
     * Returns false after failing the action, so the caller can return early without calling
     * succeed.
     */
    protected fun checkGattStatus(status: GattStatus): Boolean {
        if (status.failure) {
            fail(GattStatusException(status))
            return false
        }
        return true
    }

    /**
     * Fails the action when the callback's descriptor ID differs from the expected one, and
     * returns false in that case, like checkGattStatus.
     */
    protected fun checkId(
            expectedDescriptorId: Descriptor.Id,
            actualDescriptorId: Descriptor.Id
    ): Boolean {
        if (expectedDescriptorId != actualDescriptorId) {
            fail(UnexpectedDescriptorIdException(this, expectedDescriptorId, actualDescriptorId))
            return false
        }
        return true
    }

    protected fun checkId(
            expectedCharacteristicId: Characteristic.Id,
            actualCharacteristicId: Characteristic.Id
    ): Boolean {
        if (expectedCharacteristicId != actualCharacteristicId) {
            fail(
                    UnexpectedCharacteristicIdException(
                            this,
                            expectedCharacteristicId,
                            actualCharacteristicId
                    )
            )
            return false
        }
        return true
    }

    /**
     * Every cancelled variant maps to public Done. The Intern variants record how a run that was
     * cancelled midway later ended.
     */
    private enum class InternalState(val publicState: State) {
        Pending(State.Pending),
        Running(State.Running),
        DoneSuccess(State.Done),
        DoneFailed(State.Done),
        CancelledPending(State.Done),
        CancelledVoid(State.Done),
        CancelledRun(State.Done),
        CancelledInternSuccess(State.Done),
        CancelledInternFailed(State.Done),
    }

}
