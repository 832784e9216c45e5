/*
 * Answers GATT read requests for the Current Time characteristic with a freshly built time
 * payload, then signals each answered request on responseSentObservable. The service sets
 * gattServer after opening the server. Until then, or after resetGattServer clears it, read
 * requests are ignored. Events go through a serialized subject, so onNext calls from several
 * threads are delivered one at a time.
 */
package com.meldalio.bluecandy.android.timesync

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

class AndroidCurrentTimeCallback(
    private val currentDateTimePayloadFactory: CurrentDateTimePayloadFactory
) : BluetoothGattServerCallback(), CurrentTimeCallback {

    var gattServer: BluetoothGattServer? = null

    private val responseSentSubject: SerializedSubject<Unit, Unit> = PublishSubject.create<Unit>().toSerialized()
    override val responseSentObservable: Observable<Unit> = responseSentSubject.asObservable()

    override fun onCharacteristicReadRequest(
        device: BluetoothDevice?,
        requestId: Int,
        offset: Int,
        characteristic: BluetoothGattCharacteristic?
    ) {
        // Requests for any other characteristic, or with a null characteristic, get no response at
        // all.
        if (gattServer == null || characteristic?.uuid != CHARACTERISTIC_CURRENT_TIME) return

        gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, currentDateTimePayloadFactory.createPayload())
        responseSentSubject.onNext(Unit)
    }

    override fun resetGattServer() {
        gattServer = null
    }
}
