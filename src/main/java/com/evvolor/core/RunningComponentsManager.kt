/*
 * Starts and stops the logged-in background components as a pair. alreadyStart keeps start from
 * running twice until stop clears it. start does nothing unless the LoggedIn preference is true;
 * it then starts the live status bit, the user state worker and three scheduled SDK handlers. stop
 * tears down networking, the calendar, the periodic worker, the status bit, analytics and the APIs
 * regardless of login state.
 */
package com.evvolor.core

import android.content.Context
import com.evvolor.analytics.segment.Segment
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.network.NetworkController
import com.evvolor.core.status_bit.StatusBit
import com.evvolor.core.status_bit.UserStateWorker
import com.evvolor.logger.Logger

object RunningComponentsManager {
    private var alreadyStart = false

    @JvmStatic
    fun start(context: Context, isInForeground: Boolean) {
        val isLoggedIn =
            Core.getInstance().getSharedPreferences().getBoolean("LoggedIn", false)

        Logger.d("RunningComponentsManager", "loggedIn:$isLoggedIn, alreadyStart: $alreadyStart, isInForeground: $isInForeground")

        if (isLoggedIn && !alreadyStart) {
            // Set before starting anything, so a repeated call returns early even if one of the
            // starts below throws.
            alreadyStart = true
            StatusBit.getInstance().startLiveBit(context)
            UserStateWorker.start()

            SDKsLink.getInstance().handle("CALENDAR_SCHEDULE")
            SDKsLink.getInstance().handle("PERMISSION_SCHEDULE")
            SDKsLink.getInstance().handle("DAILY_ACTIVITY_START")
        }
    }

    fun stop(context: Context, isInForeground: Boolean){
        Logger.d("RunningComponentsManager", "stop")
        NetworkController.stop(context)
        SDKsLink.getInstance().handle("CALENDAR_STOP")
        UserStateWorker.stopPeriodic()
        StatusBit.getInstance().stopLiveBit(context)
        Segment.reset()
        ApiManager.clearApis()
        // Reset last, so a following start call runs the full start sequence again.
        alreadyStart = false
    }
}
