/*
 * Defines a source of Bluetooth LE scan results, delivered as an Observable.
 */
package com.meldalio.bluecandy.core.scanning

import com.meldalio.bluecandy.api.scanning.LeScanResult
import rx.Observable

interface LeScanner {
    fun scanRx(): Observable<LeScanResult>
}
