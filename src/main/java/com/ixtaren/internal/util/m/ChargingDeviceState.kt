/*
 * Reports charging from the battery service's isCharging flag, and falls back to the inherited
 * battery-broadcast check when that service is unavailable.
 */
package com.ixtaren.internal.util.m

import android.annotation.TargetApi
import android.content.Context
import android.os.BatteryManager

@TargetApi(23)
/**
 * Implementation of `DeviceState` to work with API level 23+ - Build.VERSION_CODES.M.
 */
open class ChargingDeviceState : WifiDeviceState() {

    override fun isCharging(context: Context): Boolean {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                ?: return super.isCharging(context)
        return bm.isCharging
    }
}
