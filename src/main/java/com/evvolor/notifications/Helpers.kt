package com.evvolor.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

internal object Helpers {

    /**
     * Starting Android 12 only the FLAG_IMMUTABLE and FLAG_NO_CREATE bits of the given flags are
     * kept. With FLAG_NO_CREATE it is null when no such PendingIntent exists.
     */
    fun getBroadcastPendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent? {
        // Example: FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT gives FLAG_IMMUTABLE, and 0 gives 0.
        // Other bits are dropped only on Android 12 and later.
        val flagMutable = flags and (PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE)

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
     * Starting Android 12 only the FLAG_IMMUTABLE bit of the given flags is kept.
     */
    fun getActivityPendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
        // Same masking as getBroadcastPendingIntent. Below Android 12 the caller's flags pass
        // through unchanged.
        val flagMutable = flags and PendingIntent.FLAG_IMMUTABLE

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
