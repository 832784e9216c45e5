/*
 * Turns Android classic Bluetooth discovery broadcasts into a stream of ClassicScanResult items
 * shared by every subscriber of an ActivatableChannel. The first subscriber launches start(),
 * which registers a receiver for found-device and discovery-finished broadcasts and begins
 * discovery. When the last subscriber leaves, stop() runs and scanning ends. Each found device is
 * sent to all subscribers. Each finished discovery round is restarted while isRunning is true. A
 * BluetoothException closes every subscriber channel.
 */
package com.meldalio.bluecandy.android.scanning

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.android.AndroidBluetoothDevice
import com.meldalio.bluecandy.android.BluetoothProvider
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.scanning.ClassicScanResult
import com.meldalio.bluecandy.api.scanning.ClassicScanner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AndroidClassicScanner(
    private val bluetoothProvider: BluetoothProvider,
    private val androidBluetoothDeviceFactory: AndroidBluetoothDevice.Factory,
    private val context: Context,
    dispatcherProvider: DispatcherProvider
) : ClassicScanner {

    /**
     * Runs on the UI dispatcher and hosts both the ActivatableChannel actor and the launched
     * start/stop calls.
     */
    private val scope = CoroutineScope(dispatcherProvider.ui)

    /**
     * Each subscriber gets a 128-item buffer. A subscriber that falls 128 results behind has its
     * channel closed with ChannelCongestedException.
     */
    private val channels = ActivatableChannel<ClassicScanResult>(
        onActivated = {
            scope.launch {
                start()
            }
        },
        onDeactivated = {
            scope.launch {
                stop()
            }
        },
        scope = scope,
        receiveChannelBufferSize = 128
    )

    /**
     * An Android discovery round ends by itself, so restarting here keeps scanning continuous
     * until stop clears isRunning.
     */
    private fun restartIfRunning() {
        synchronized(lock) {
            if (!isRunning) return
            try {
                assertAdapterReady()
                startDiscovery()
            } catch (e: BluetoothException) {
                // Closing every channel makes each one queue an Unsubscribe. When the last one is
                // removed, onDeactivated launches stop.
                channels.close(e)
            }
        }
    }

    private fun assertAdapterReady() {
        bluetoothProvider.assertBluetoothEnabled()
    }

    private fun startDiscovery() {
        // startDiscovery returns false when the adapter refuses. Throwing here lets callers handle
        // this the same way as a disabled adapter.
        if (!bluetoothProvider.adapter.startDiscovery()) {
            throw BluetoothException("Starting ClassicScanner failed.")
        }
    }

    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        context.registerReceiver(receiver, intentFilter)
    }

    private fun cancelDiscovery() {
        bluetoothProvider.adapter.cancelDiscovery()
    }

    private val receiver = object : BroadcastReceiver() {
        @SuppressLint("SyntheticAccessor")
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val androidDevice =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                            ?: throw IllegalArgumentException("Required value was null.")
                    val scanResult = ClassicScanResult(
                        friendlyDeviceName = androidDevice.name ?: "",
                        device = androidBluetoothDeviceFactory.create(androidDevice)
                    )
                    // The result is only queued to the actor, so this broadcast callback does not
                    // wait on slow subscribers.
                    channels.send(scanResult)
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    restartIfRunning()
                }
            }
        }
    }

    private val lock = Any()
    private var isRunning = false

    fun start() {
        synchronized(lock) {
            // A second start while running throws instead of registering the receiver twice.
            if (isRunning) throw BluetoothException("Scanner already started")
            isRunning = true
            try {
                assertAdapterReady()
                // Any discovery already in progress is cancelled first, so the new round starts
                // fresh.
                cancelDiscovery()
                registerBroadcastReceiver()
                startDiscovery()
            } catch (e: BluetoothException) {
                channels.close(e)
            }
        }
    }

    fun stop() {
        synchronized(lock) {
            val adapter = bluetoothProvider.adapter
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. Ignoring it lets stop still cancel discovery and reset the flag.
                context.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                // Receiver was not registered
            }
            if(adapter.isDiscovering) {
                adapter.cancelDiscovery()
            }
            // This is set under the lock, so a restartIfRunning waiting on it afterwards sees
            // false and does nothing.
            isRunning = false
        }
    }

    companion object
}
