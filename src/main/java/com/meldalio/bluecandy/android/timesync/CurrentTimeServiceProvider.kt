/*
 * Supplies the GATT server wrapper and the callback that CurrentTimeService.onCreate reads.
 */
package com.meldalio.bluecandy.android.timesync

interface CurrentTimeServiceProvider {
    val currentTimeGattServer: CurrentTimeGattServer
    val currentTimeCallback: CurrentTimeCallback
}
