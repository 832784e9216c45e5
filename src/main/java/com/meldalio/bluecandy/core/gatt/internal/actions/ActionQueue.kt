/*
 * Runs Actions one at a time in FIFO order. enqueue appends an action and asks the arbiter to call
 * tryRunAction, and runSlotRequested ensures only one such request is pending. tryRunAction
 * dequeues and runs the next action when none is active. When that action's onDone ends, the queue
 * goes idle and requests another slot. Any error other than CancelledException marks the queue
 * invalid, cancels every action and publishes an ErrorInfo on onError. GATT callbacks reach the
 * active action through tryExecuteForRunningAction.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.bluecandy.core.errors.TagFactory
import com.meldalio.bluecandy.core.gatt.internal.arbiter.Arbiter
import com.meldalio.bluecandy.core.gatt.internal.arbiter.enqueueAction
import com.meldalio.monitoring.log.Log
import java.util.LinkedList
import rx.Observable
import rx.Subscription
import rx.subjects.BehaviorSubject

class ActionQueue(private val arbiter: Arbiter) {

    companion object {
        private val tagFactory = TagFactory("ActionQueue")
    }

    private var currentAction: Action? = null
    private var currentActionSubscription: Subscription? = null
    /**
     * Once this is false, enqueued actions are cancelled immediately and no run slot is requested
     * again.
     */
    private var isValid: Boolean = true
    /**
     * True while a tryRunAction request is pending with the arbiter, so several enqueues in a row
     * request only one slot.
     */
    private var runSlotRequested: Boolean = false

    private val tag = tagFactory.create()
    val onError: Observable<ErrorInfo> get() = onErrorSubject.asObservable()
    /**
     * BehaviorSubject replays the latest error to subscribers that arrive later.
     */
    private val onErrorSubject = BehaviorSubject.create<ErrorInfo>().toSerialized()
    private val queue = LinkedList<Action>()
    val isIdle: Boolean get() = (currentAction == null)

    @Synchronized
    fun enqueue(action: Action) {
        if (isValid) {
            queue.addLast(action)
            enqueueTryRunAction()
        } else {
            action.tryCancel()
        }
    }

    @Synchronized
    private fun cancelAll() {
        isValid = false
        val current = currentAction?.toString() ?: "Current Action is null"
        Log.i(tag, "Current: $current")
        val enqueued = queue.joinToString("\n") { it.toString() }
        Log.i(tag, "Enqueued: $enqueued")
        currentAction?.tryCancel()
        queue.forEach { it.tryCancel() }
        queue.clear()
        idle()
    }

    /**
     * After this call isValid stays false, so the queue cannot be reused.
     */
    fun dispose() {
        cancelAll()
        onErrorSubject.onCompleted()
    }

    private fun handleError(info: ErrorInfo) {
        isValid = false
        cancelAll()
        info.append(tag)
        onErrorSubject.onNext(info)
    }

    /**
     * A CancelledException ends only that action; the queue keeps running the rest.
     */
    private fun shouldHandleError(e: Throwable): Boolean {
        return when (e) {
            is CancelledException -> false
            else -> true
        }
    }

    @Synchronized
    private fun dequeueNextAction() {
        // A null current action counts as done, so an idle queue is allowed to dequeue.
        val state = currentAction?.state ?: Action.State.Done
        if (state != Action.State.Done) {
            throw ActionQueueException("currentAction is not done yet.\n" +
                    "action: $currentAction" +
                    "expected state: ${Action.State.Done}\n" +
                    "actual state: $state"
            )
        }
        if (!queue.isEmpty()) updateCurrentAction(queue.removeFirst()) else idle()
    }

    @Synchronized
    private fun updateCurrentAction(currentAction: Action) {
        currentActionSubscription?.unsubscribe()

        this.currentAction = currentAction

        // The first handler receives errors and the second receives completion. Both clear the
        // current action before scheduling the next run or handling the error.
        this.currentActionSubscription = currentAction.onDone.subscribe(
            { e -> idle()
                if (shouldHandleError(e)) {
                    handleError(ErrorInfo(e, tag))
                } else {
                    enqueueTryRunAction()
                } },
            { idle()
                enqueueTryRunAction() },
        )
    }

    @Synchronized
    private fun idle() {
        currentActionSubscription?.unsubscribe()

        this.currentAction = null
        this.currentActionSubscription = null
    }

    internal fun tryRunAction() {
        if (!isValid) {
            return
        }
        synchronized(this) {
            runSlotRequested = false
        }
        // If an action is still active, nothing runs now; its onDone handler requests the next
        // slot.
        if (isIdle) {
            dequeueNextAction()
            currentAction?.run()
        }
    }

    @Synchronized
    private fun enqueueTryRunAction() {
        if (!runSlotRequested && isValid) {
            arbiter.enqueueAction { tryRunAction() }
            runSlotRequested = true
        }
    }

    @Synchronized
    fun tryExecuteForRunningAction(callbackAction: (Action) -> Unit) {
        val current = currentAction
        if (current == null) {
            val error = ActionQueueException("Callback for running action received, but " +
                    "ActionQueue is idle (no action active)."
            )
            handleError(ErrorInfo(error, tag))
        } else if (current.state == Action.State.Running) {
            callbackAction(current)
        } else {
            val error = ActionException(current, "Callback for running action received, but " +
                    "current action is not running!\n" +
                    "expected state: ${Action.State.Running}\n" +
                    "actual state: ${current.state}"
            )
            handleError(ErrorInfo(error, tag))
        }
    }

    override fun toString(): String {
        return tag
    }

}
