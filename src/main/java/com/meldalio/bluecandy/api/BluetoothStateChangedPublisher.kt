package com.meldalio.bluecandy.api

/**
 * state is true while Bluetooth is on.
 */
interface BluetoothStateChangedPublisher : StateChangedPublisher
