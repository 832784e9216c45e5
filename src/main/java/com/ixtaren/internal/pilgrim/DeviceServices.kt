/*
 * Gives access to the location provider and the device state object.
 */
package com.ixtaren.internal.pilgrim

import app.location.LocationProvider
import com.ixtaren.internal.util.m.DeviceState

interface DeviceServices {
    fun locationProvider(): LocationProvider

    fun wifi(): DeviceState
}
