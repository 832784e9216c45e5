/*
 * Runs one bonding attempt per call. bond switches to the UI dispatcher and lets only one attempt
 * run at a time. bondInternal skips devices that are already bonded, starts the bond-state
 * receiver, waits a fixed delay, runs the supplied instruction and then suspends until awaitBonded
 * reports the outcome. awaitBonded turns the receiver's state stream, filtered by device address,
 * into a single resume or failure. The finally block stops the receiver and releases the
 * subscription however the attempt ends.
 */
package com.meldalio.bluecandy.android.bonding

import android.bluetooth.BluetoothDevice
import com.meldalio.async.coroutine.DelayProvider
import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.coroutine.Timespan
import com.meldalio.async.rx.plusAssign
import com.meldalio.bluecandy.android.BluetoothProvider
import com.meldalio.bluecandy.api.BondState
import com.meldalio.bluecandy.api.BondingException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import rx.subscriptions.CompositeSubscription

class BluetoothDeviceBonder(
        private val bluetoothProvider: BluetoothProvider,
        private val dispatcherProvider: DispatcherProvider,
        private val delayProvider: DelayProvider,
        private val bondStateReceiver: AndroidBondStateReceiver,
) {

    /**
     * Shared by every bond call on this instance, so a second call suspends until the first
     * finishes or fails.
     */
    private val bondMutex = Mutex()

    suspend fun bond(device: BluetoothDevice, instruction: BondInstruction) = withContext(dispatcherProvider.ui) {
        // Guarding bondInternal through a mutex that will allow only one bond process at a time
        bondMutex.withLock {
            bondInternal(device, instruction)
        }
    }

    /**
     * coroutineScope ties the async listener to this call, so if instruction.run throws, the
     * pending awaitBonded child is cancelled before the exception propagates.
     */
    private suspend fun bondInternal(device: BluetoothDevice, instruction: BondInstruction) = coroutineScope {

        bluetoothProvider.assertBluetoothEnabled()

        // When already bonded do not even try to bond again:
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            return@coroutineScope
        }

        // Created here rather than in awaitBonded so the finally block can release it on success,
        // failure or cancellation.
        val subscription = CompositeSubscription()

        try {
            bondStateReceiver.init()

            // Started before the instruction runs, so a state change that the instruction triggers
            // is not missed.
            val receivedResult = async { awaitBonded(device, subscription) }

            // Giving the receivedResult coroutine a chance to start up
            yield()
            delayProvider.delay(CREATE_BOND_DELAY)

            // Checked again because Bluetooth may have been switched off during the delay.
            bluetoothProvider.assertBluetoothEnabled()
            instruction.run(device)

            // Wait until the BluetoothDevice is BondState.BONDED
            receivedResult.await()

        } finally {
            bondStateReceiver.stop()
            subscription.unsubscribe()
        }
    }


    /**
     * This awaits till the BluetoothDevice acquires the BondState.BONDED
     * or finishes exceptionally if the [BondState] changes to something else
     */
    private suspend fun awaitBonded(device: BluetoothDevice, subscription: CompositeSubscription) = suspendCancellableCoroutine<Unit> { continuation ->
        val subscriptionBondStateReceiver = bondStateReceiver.stateObservable.subscribe({ state: AndroidBondStateReceiver.State ->
            if (state.bluetoothDevice.address == device.address) {
                when (state.bondStateState) {
                    BondState.BONDED -> {
                        // Unsubscribing before resuming stops later emissions from resuming the
                        // continuation a second time.
                        subscription.unsubscribe()
                        continuation.resume(Unit)
                    }
                    // NONE and ERROR both fail the wait; any other state is ignored and the wait
                    // goes on.
                    BondState.NONE,
                    BondState.ERROR,
                    -> {
                        subscription.unsubscribe()
                        continuation.resumeWithException(BondingException("Bonding State unexpectedly changed to ${state.bondStateState}"))
                    }
                    else -> Unit // do nothing
                }
            }
        }, { error: Throwable ->
            continuation.resumeWithException(BondingException("Error in BondStateReceiver during pairing", error))
        })
        // Added after subscribe returns; bondInternal's finally unsubscribes it whichever way the
        // wait ends.
        subscription += subscriptionBondStateReceiver
    }

    companion object {
        val CREATE_BOND_DELAY = Timespan(500, TimeUnit.MILLISECONDS)
    }
}
