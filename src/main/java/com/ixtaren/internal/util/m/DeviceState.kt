/*
 * Declares the device checks for Wi-Fi, charging, scan age and connectivity, and hands out one
 * shared implementation that is held through a soft reference.
 */
package com.ixtaren.internal.util.m

import android.content.Context
import android.net.wifi.ScanResult

import java.lang.ref.SoftReference

/**
 * Base class to represent current device state abstraction
 */
abstract class DeviceState {

    abstract fun isWifiEnabled(context: Context): Boolean

    abstract fun isCharging(context: Context): Boolean

    abstract fun scanAgeSeconds(scanResult: ScanResult): Long

    abstract fun isConnected(context: Context): Boolean

    companion object {
        private var instanceRef: SoftReference<DeviceState>? = null

        private fun getInstanceRef(): SoftReference<DeviceState>? {
            return instanceRef
        }

        private fun setInstanceRef(ref: SoftReference<DeviceState>?) {
            instanceRef = ref
        }

        /**
         * Builds a fresh ChargingDeviceState when no reference is stored or the collector has
         * cleared it, so repeated calls can return different objects under memory pressure.
         */
        fun getInstance(): DeviceState {
            val ref = getInstanceRef()
            var result: DeviceState? = ref?.get()
            if (result == null) {
                result = ChargingDeviceState()
                setInstanceRef(SoftReference(result))
            }
            return result
        }
    }
}
