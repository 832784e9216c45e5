/*
 * Declares an Android background Bluetooth LE scanner that needs API level O and holds a Bluetooth
 * provider and pending-intent factory.
 */
package com.meldalio.bluecandy.android.scanning

import android.os.Build

import androidx.annotation.RequiresApi

import com.meldalio.bluecandy.android.BluetoothProvider
import com.meldalio.bluecandy.android.PendingIntentFactory

@RequiresApi(Build.VERSION_CODES.O)
class AndroidBackgroundLeScanner(
    private val bluetoothProvider: BluetoothProvider,
    private val pendingIntentFactory: PendingIntentFactory
)
