package com.evvolor.core.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object IntentConverter {
    /**
     * Turns an implicit broadcast intent into an explicit one aimed at the
     * single broadcast receiver that matches it.
     *
     * @param implicitIntent
     * @param context
     * @return An explicit copy of the intent, or null unless exactly one receiver matches
     */
    @JvmStatic
    fun convertImplicitBroadcastIntentToExplicitIntent(
        implicitIntent: Intent,
        context: Context
    ): Intent? {
        val pm = context.packageManager
        val resolveInfoList = pm.queryBroadcastReceivers(implicitIntent, 0)
        // Several matches are refused as well, since an explicit intent names one component.
        if (resolveInfoList.size != 1) {
            return null
        }
        val serviceInfo = resolveInfoList[0]
        val component = ComponentName(
            serviceInfo.activityInfo.packageName,
            serviceInfo.activityInfo.name
        )
        // Copying keeps the action, data and extras and leaves the caller's intent unchanged.
        val explicitIntent = Intent(implicitIntent)
        explicitIntent.component = component
        return explicitIntent
    }
}
