/*
 * Starts an asynchronous background Health Connect update through the shared SDK link under a
 * fixed key. Once that work calls back, the listener is told the plan changed.
 */
package com.evvolor.activityrecognition.healthConnect

import android.content.Context

import com.evvolor.activityrecognition.dailyActivity.api.ActivityCallbackCallback
import com.evvolor.core.SDKsLink
import com.evvolor.logger.Logger

object HealthConnectHelpers {
    @JvmStatic
    fun updateHealthConnectInBG(
        context: Context,
        listener: ActivityCallbackCallback.ActivityListener
    ) {
        Logger.d("HealthConnectHelpers:updateHealthConnectInBG", "Reached handle")
        SDKsLink.getInstance()
            .handleAsync("SDKLINK_HEALTH_CONNECT_BG", context) {
                Logger.d("HealthConnectHelpers:updateHealthConnectInBG", "On plan changed")
                // The callback passes false to the listener without checking any result from the
                // async work.
                listener.onPlanChanged(false)
            }
    }
}
