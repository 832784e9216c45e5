package com.evvolor.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

internal object Helpers {

    /**
     * Starting Android 12 FLAG_IMMUTABLE is added to the given flags, which are otherwise
     * kept. With FLAG_NO_CREATE it is null when no such PendingIntent exists.
     */
    fun getBroadcastPendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent? {
        // Example: FLAG_UPDATE_CURRENT gives FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT, and 0 gives
        // FLAG_IMMUTABLE. The bit is added only on Android 12 and later.
        val flagMutable = flags or PendingIntent.FLAG_IMMUTABLE

        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                flagMutable
            )
            else -> PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                flags
            )
        }
    }

    /**
     * Starting Android 12 FLAG_IMMUTABLE is added to the given flags.
     */
    fun getActivityPendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
        // Same flag handling as getBroadcastPendingIntent. Below Android 12 the caller's flags pass
        // through unchanged.
        val flagMutable = flags or PendingIntent.FLAG_IMMUTABLE

        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                flagMutable
            )
            else -> PendingIntent.getActivity(context, requestCode, intent, flags)
        }
    }
}
