/*
 * Stores a Bluetooth provider and a socket thread factory given at construction, and defines no
 * methods.
 */
package com.meldalio.bluecandy.android.socket

import com.meldalio.bluecandy.android.BluetoothProvider

class AndroidBluetoothSocketConnectionFactory(
    private val bluetoothProvider: BluetoothProvider,
    private val threadFactory: BluetoothSocketThreadFactory
)
