/*
 * Publishes whether Bluetooth is on. Each access of state builds a new cold flow. Each collection
 * registers its own receiver, emits the adapter's current state, and unregisters when the
 * collector cancels. distinctUntilChanged drops repeats, for example a first broadcast equal to
 * the initial value.
 */
package com.meldalio.bluecandy.android

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.meldalio.bluecandy.api.BluetoothStateChangedPublisher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Each collector first gets the current adapter state, then true on STATE_ON and false on
 * STATE_OFF broadcasts.
 */
class AndroidBluetoothStateChangedPublisher(
    private val context: Context,
    private val bluetoothProvider: BluetoothProvider,
) : BluetoothStateChangedPublisher {

    override val state: Flow<Boolean>
        get() = callbackFlow {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Turning-on and turning-off states, and the ERROR fallback for a missing
                    // extra, are ignored.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_ON -> trySend(true)
                        BluetoothAdapter.STATE_OFF -> trySend(false)
                    }
                }
            }
            // The receiver is registered before the current state is read, so a change between the
            // two steps is not lost. Any duplicate is filtered out downstream.
            context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            trySend(bluetoothProvider.isBluetoothEnabled)
            // callbackFlow needs awaitClose to keep the flow open. Unregistering here ties the
            // receiver's lifetime to the collector.
            awaitClose { context.unregisterReceiver(receiver) }
        }.distinctUntilChanged()
}
