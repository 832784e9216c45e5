/*
 * Implements PairedBluetoothDevices without adding members, keeping the BluetoothProvider passed
 * at construction.
 */
package com.meldalio.bluecandy.android.bonding

import com.meldalio.bluecandy.android.BluetoothProvider

internal class PairedBluetoothDevicesImpl(private val bluetoothProvider: BluetoothProvider) : PairedBluetoothDevices
