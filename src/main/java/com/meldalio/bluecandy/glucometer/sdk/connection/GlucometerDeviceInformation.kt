/*
 * Nullable device details in a data class; only serialNumber is readable outside, the others serve
 * equality, hashing and toString.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection

import com.meldalio.bluecandy.service.deviceinfo.systemid.SystemId

data class GlucometerDeviceInformation(
        private val manufacturerName: String?,
        private val firmwareRevision: String?,
        private val modelNumber: String?,
        val serialNumber: String?,
        private val reversedSystemId: SystemId?
)
