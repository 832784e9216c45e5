/*
 * Declares a type with no members, which PairedBluetoothDevicesImpl implements.
 */
package com.meldalio.bluecandy.android.bonding

interface PairedBluetoothDevices
