/*
 * Translates a raw GATT status integer into the library's GattStatus. Known codes map to named
 * statuses, whether they are BluetoothGatt constants or the private numbers declared at the end of
 * the file. Any other code is reported through Track and wrapped in UnknownState, keeping its
 * value. The result of every branch then goes through also, which logs its message at info level
 * when its failure flag is set, so callers get the status and the log entry from one call.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import com.meldalio.bluecandy.android.Track
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.monitoring.log.Log

internal fun Int.mapGattStatus(): GattStatus {
    return when (this) {
        // BluetoothGatt.GATT_SUCCESS = 0
        BluetoothGatt.GATT_SUCCESS -> GattStatus.Success

        // BluetoothGatt.GATT_READ_NOT_PERMITTED = 0x2;
        BluetoothGatt.GATT_READ_NOT_PERMITTED -> GattStatus.GattReadNotPermitted

        // BluetoothGatt.GATT_WRITE_NOT_PERMITTED = 0x3;
        BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> GattStatus.GattWriteNotPermitted

        // BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION = 0x5;
        BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> GattStatus.GattInsufficientAuthentication

        // BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED = 0x6;
        BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> GattStatus.GattRequestNotSupported

        // BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION = 0xf;
        BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> GattStatus.GattInsufficientEncryption

        // BluetoothGatt.GATT_INVALID_OFFSET = 0x7;
        BluetoothGatt.GATT_INVALID_OFFSET -> GattStatus.GattInvalidOffset

        // BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH = 0xd;
        BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> GattStatus.GattInvalidAttributeLength

        // BluetoothGatt.GATT_CONNECTION_CONGESTED = 0x8f;
        BluetoothGatt.GATT_CONNECTION_CONGESTED -> GattStatus.GattConnectionCongested

        // Code 8 is matched as a plain literal and gives GattConnectionTimeout.
        8 -> GattStatus.GattConnectionTimeout

        // 19
        GATT_CONNECTION_TERMINATED_BY_PEER_USER -> GattStatus.GattConnectionTerminatedByPeerUser

        // 22
        GATT_CONNECTION_TERMINATED_BY_LOCAL_HOST -> GattStatus.GattConnectionTerminatedByLocalHost

        // 129
        GATT_INTERNAL_ERROR -> GattStatus.GattInternalError

        // 133
        GATT_ERROR -> GattStatus.GattError

        else -> {
            // Unmatched codes are tracked before being wrapped. For example, a status of 1 matches
            // none of the branches above and becomes UnknownState(1).
            Track.trackUnknownGattError(this)
            GattStatus.UnknownState(this)
        }
    }.also { status ->
        if (status.failure) {
            // Known failures such as 133 mapped to GattError are logged here as well as unknown
            // codes, provided their failure flag is set. The status itself is returned unchanged.
            Log.i(status.message)
        }
    }
}

/**
 * Raw codes compared directly in the when of mapGattStatus. Being private, they are visible only
 * in this file.
 */
private const val GATT_CONNECTION_TERMINATED_BY_LOCAL_HOST = 22
private const val GATT_CONNECTION_TERMINATED_BY_PEER_USER = 19
private const val GATT_INTERNAL_ERROR = 129
private const val GATT_ERROR = 133
