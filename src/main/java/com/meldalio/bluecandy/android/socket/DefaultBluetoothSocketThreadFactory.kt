/*
 * Implements the empty socket thread factory interface without adding anything.
 */
package com.meldalio.bluecandy.android.socket

class DefaultBluetoothSocketThreadFactory : BluetoothSocketThreadFactory
