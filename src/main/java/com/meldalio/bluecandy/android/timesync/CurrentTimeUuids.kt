package com.meldalio.bluecandy.android.timesync

import java.util.UUID

/**
 * UUID of the Bluetooth Current Time service.
 */
val SERVICE_CURRENT_TIME_UUID: UUID = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb")

/**
 * UUID of the Current Time characteristic.
 */
val CHARACTERISTIC_CURRENT_TIME: UUID = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb")
