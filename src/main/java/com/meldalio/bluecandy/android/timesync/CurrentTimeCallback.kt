/*
 * Exposes events for sent responses and a way to clear the callback's GATT server reference.
 */
package com.meldalio.bluecandy.android.timesync

import rx.Observable

interface CurrentTimeCallback {
    val responseSentObservable: Observable<Unit>
    fun resetGattServer()
}
