package com.meldalio.bluecandy.android.gatt

import com.meldalio.bluecandy.api.BluetoothException

/**
 * Android returned false for a GATT call on the characteristic or descriptor with this id, so no
 * callback will follow.
 */
internal class AndroidBluetoothCommandFailedException(id: Any, operation: String) :
    BluetoothException("Android could not start $operation for $id")
