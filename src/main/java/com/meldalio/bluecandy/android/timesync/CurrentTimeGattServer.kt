package com.meldalio.bluecandy.android.timesync

/**
 * The GATT server that offers the Current Time service while the time sync service runs.
 */
interface CurrentTimeGattServer {
    fun close()
}
