/*
 * Broadcast receiver that, for any intent it receives, calls DailyActivityDormantWatchDog.start
 * with 0L.
 */
package com.evvolor.activityrecognition

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DormantWatchDog : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        DailyActivityDormantWatchDog.start(0L)
    }
}
