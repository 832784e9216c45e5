package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.meldalio.binarydata.BaseDataReader
import com.meldalio.bluecandy.android.mapConnectionState
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.api.gatt.access.Descriptor
import com.meldalio.bluecandy.api.gatt.access.Service
import com.meldalio.bluecandy.core.gatt.internal.GattCallback

/**
 * Adapts Android's GATT callbacks to GattCallback. After the first fatal error, all later
 * callbacks are dropped.
 */
internal class AndroidGattCallback(private val callback: GattCallback) : BluetoothGattCallback() {
    private val callbackChecker = CallbackChecker(callback)

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)

        // TODO check for fatal errors
        callback.onConnectionStateChange(mapConnectionState(newState), status.mapGattStatus())
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)

        callbackChecker.canSendCallback(gatt, status) { status ->
            callback.onServicesDiscovered(status)
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicRead(gatt, characteristic, status)

        // A null characteristic value is passed on as an empty reader, not as a failure.
        callbackChecker.canSendCallback(gatt, characteristic, status) { status, char ->
            callback.onCharacteristicRead(char.id, BaseDataReader(char.value ?: byteArrayOf()), status)
        }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        super.onCharacteristicChanged(gatt, characteristic)

        // Change notifications carry no status, so 0, Android's GATT_SUCCESS, is passed as the
        // status code.
        callbackChecker.canSendCallback(gatt, characteristic, 0) { _, char ->
            callback.onCharacteristicChanged(char.id, BaseDataReader(char.value ?: byteArrayOf()))
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicWrite(gatt, characteristic, status)

        callbackChecker.canSendCallback(gatt, characteristic, status) { status, char ->
            callback.onCharacteristicWrite(char.id, status)
        }
    }

    override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        super.onDescriptorRead(gatt, descriptor, status)

        callbackChecker.canSendCallback(gatt, descriptor, status) { status, desc ->
            callback.onDescriptorRead(desc.id, BaseDataReader(desc.value ?: byteArrayOf()), status)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        super.onDescriptorWrite(gatt, descriptor, status)

        callbackChecker.canSendCallback(gatt, descriptor, status) { status, desc ->
            callback.onDescriptorWrite(desc.id, status)
        }
    }

    /**
     * Ids are built from the same uuid and instanceId values as in AndroidGattCharacteristic, so
     * callback ids match the ids of the wrapped objects.
     */
    private val BluetoothGattDescriptor.id: Descriptor.Id
        get() = Descriptor.Id(characteristic.id, uuid)

    private val BluetoothGattCharacteristic.id: Characteristic.Id
        get() = Characteristic.Id(service.id, uuid, instanceId)

    private val BluetoothGattService.id: Service.Id
        get() = Service.Id(uuid, instanceId)

    /**
     * Checks if there are any fatal errors in the Android callback.
     */
    private class CallbackChecker(private val callback: GattCallback) {
        // Collected so that onFatalError reports every cause together: a null argument plus any
        // failed status.
        private val fatalErrors = mutableListOf<BluetoothException>()
        private val fatalErrorOccurred: Boolean
            get() = fatalErrors.isNotEmpty()
        // Once false it never becomes true again, so this instance ignores every further callback.
        private var isAlive = true

        /**
         * Wraps the `sendCallback` lambda so that it's only executed if
         * this callback is not dead (if it had a fatal error).
         */
        fun canSendCallback(gatt: BluetoothGatt?, statusCode: Int, sendCallback: (GattStatus) -> Unit) {
            // A dead checker neither records new errors nor reports the fatal error a second time.
            if (!isAlive) return

            if (gatt == null) {
                fatalErrors += BluetoothException("Android's BluetoothGatt is null in callback")
            }
            // Mapped even when a fatal error is pending, so that a failing status can be added to
            // the report.
            val status = statusCode.mapGattStatus()

            // The overloads record a null characteristic or descriptor before delegating, so those
            // errors are also caught here.
            if (fatalErrorOccurred) {
                addStatusIfFailed(status)
                // Cleared before onFatalError is called, so a callback that re-enters this checker
                // is ignored.
                isAlive = false
                callback.onFatalError(fatalErrors)
            } else {
                sendCallback(status)
            }
        }

        private fun addStatusIfFailed(status: GattStatus) {
            if (status.failure) {
                fatalErrors += BluetoothException("Additional to fatal error, GATT status reports failure: ${status.message}")
            }
        }

        /**
         * Wraps the `sendCallback` lambda so that it's only executed if
         * this callback is not dead (if it had a fatal error).
         * It also takes a characteristic as a parameter, which must be != null, otherwise
         * a fatal error occurs.
         * This is just a convenience overload for [canSendCallback(BluetoothGatt, Int, (GattStatus) -> Unit)][canSendCallback].
         */
        fun canSendCallback(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, statusCode: Int, sendCallback: (GattStatus, BluetoothGattCharacteristic) -> Unit) {

            // Recorded before delegating, so the base overload reports a fatal error instead of
            // calling back.
            if (characteristic == null) {
                fatalErrors += BluetoothException("Android's BluetoothGattCharacteristic is null in callback")
            }

            canSendCallback(gatt, statusCode) {
                // Only needed for the smart cast. When characteristic is null, a fatal error is
                // already recorded and this lambda never runs.
                if (characteristic != null) {
                    sendCallback(it, characteristic)
                }
            }
        }

        /**
         * Wraps the `sendCallback` lambda so that it's only executed if
         * this callback is not dead (if it had a fatal error).
         * It also takes a descriptor as a parameter, which must be != null, otherwise
         * a fatal error occurs.
         * This is just a convenience overload for [canSendCallback(BluetoothGatt, Int, (GattStatus) -> Unit)][canSendCallback].
         */
        fun canSendCallback(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, statusCode: Int, sendCallBack: (GattStatus, BluetoothGattDescriptor) -> Unit) {

            // Recorded before delegating, so the base overload reports a fatal error instead of
            // calling back.
            if (descriptor == null) {
                fatalErrors += BluetoothException("Android's BluetoothGattDescriptor is null in callback")
            }

            canSendCallback(gatt, statusCode) {
                if (descriptor != null) {
                    sendCallBack(it, descriptor)
                }
            }
        }
    }
}
