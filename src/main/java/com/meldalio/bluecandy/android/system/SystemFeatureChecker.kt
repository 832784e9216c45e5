/*
 * Reads once, at construction, whether the device reports Bluetooth Low Energy support.
 */
package com.meldalio.bluecandy.android.system

import android.content.pm.PackageManager

class SystemFeatureChecker(packageManager: PackageManager) {

    val hasBluetoothLE: Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
}
