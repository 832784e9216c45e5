/*
 * Turns an implicit broadcast intent into an explicit one by asking the package manager which
 * receivers match it and setting that receiver's component on a copy of the intent.
 */
package com.evvolor.medication.broadcast

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object IntentConverter {

    @JvmStatic
    fun convertImplicitBroadcastIntentToExplicitIntent(implicitIntent: Intent, context: Context): Intent? {
        val pm = context.packageManager
        val resolveInfo = pm.queryBroadcastReceivers(implicitIntent, 0)
        // Zero or several matching receivers give null, so callers send nothing; only a single
        // match is targeted.
        return if (resolveInfo.size != 1)
            null
        else {
            val serviceInfo = resolveInfo[0]
            val component = ComponentName(serviceInfo.activityInfo.packageName, serviceInfo.activityInfo.name)
            // Copying the implicit intent keeps its action, categories and extras on the explicit
            // one.
            val explicitIntent = Intent(implicitIntent)
            explicitIntent.component = component
            explicitIntent
        }
    }
}
