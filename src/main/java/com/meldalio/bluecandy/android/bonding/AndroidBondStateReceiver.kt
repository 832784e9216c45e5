/*
 * Turns the system's bond-state and adapter-state broadcasts into a stream of device bond
 * transitions. init registers one receiver for both actions and must run before any event arrives;
 * stop unregisters it. Each bond change is mapped to a BondState and emitted as a State; Bluetooth
 * turning off ends the stream with an error instead. Subscribers read through stateObservable,
 * which wraps whichever subject is current, so they must subscribe again after init replaces a
 * terminated one.
 */
package com.meldalio.bluecandy.android.bonding

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.meldalio.bluecandy.android.AndroidBluetoothDevice
import com.meldalio.bluecandy.api.BluetoothOffException
import com.meldalio.bluecandy.api.BondState
import com.meldalio.monitoring.log.Log
import rx.Observable
import rx.subjects.PublishSubject

class AndroidBondStateReceiver constructor(private val context: Context) {

    private var stateSubject: PublishSubject<State> = PublishSubject.create()
    /**
     * The getter runs on each access, so an observable taken before init replaced the subject
     * keeps pointing at the old, terminated one.
     */
    val stateObservable: Observable<State> get() = stateSubject.asObservable()

    fun init() {
        // A subject ended by Bluetooth turning off is replaced, so a later pairing gets its states.
        if (stateSubject.hasThrowable()) stateSubject = PublishSubject.create()
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bondStateReceiver, intentFilter)
    }

    fun stop() {
        // Android rejects unregistering a receiver that was never registered, so stop needs a
        // prior init.
        context.unregisterReceiver(bondStateReceiver)
    }

    private val bondStateReceiver = object : BroadcastReceiver() {
        @SuppressLint("SyntheticAccessor")
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> onBondStateChanged(intent)
                BluetoothAdapter.ACTION_STATE_CHANGED -> onAdapterStateChanged(intent)
            }
        }

        private fun onBondStateChanged(intent: Intent) {
            val deviceExtra: BluetoothDevice? =
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            // A broadcast without the device extra throws here, inside onReceive.
            val device = requireNotNull(deviceExtra)

            // A missing extra reaches mapAndroidBondState as Integer.MIN_VALUE.
            val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE)
            val bondState = AndroidBluetoothDevice.mapAndroidBondState(state)
            Log.d("Bonding state changed, new state:  " + bondState.name)

            val stateTransition = State(bondState, device)
            stateSubject.onNext(stateTransition)
        }

        private fun onAdapterStateChanged(intent: Intent) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)

            if (state == Integer.MIN_VALUE) {
                throw IllegalStateException("Android doesn't provide new AdapterState in intent extra")
            }

            // Turning on and on are ignored; off usually follows turning off, and the second
            // onError finds the subject already terminated.
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                // onError terminates the subject, so no further bond transitions reach any
                // subscriber until init is called again.
                stateSubject.onError(BluetoothOffException("Bluetooth was turned off during pairing"))
            }
        }
    }

    /**
     * Pairs the mapped state with the device it belongs to, so subscribers can filter by device.
     */
    data class State(
        val bondStateState: BondState,
        val bluetoothDevice: BluetoothDevice
    )


}
