package com.meldalio.bluecandy.android.timesync

import android.bluetooth.BluetoothGattServer

/**
 * The server is null when Android could not open one; closing then does nothing.
 */
class AndroidCurrentTimeGattServer(private val gattServer: BluetoothGattServer?) : CurrentTimeGattServer {
    override fun close() {
        gattServer?.close()
    }
}
