package com.evvolor.app.util.managers

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import com.evvolor.logger.Logger

object SavePushManager {
    private const val TAG = "SavePushManager"

    /** Writes the received push to the log file, with whether it is displayed. */
    fun savePushToLogFile(id: Int, display: Boolean) {
        Logger.i(TAG, "push received id: $id, display: $display")
    }

    /**
     * The user's calendar right now: "busy" during a timed busy event, "all_day_event" when only
     * all-day events are busy, else "free"; null when the calendar can't be read.
     */
    fun getCalendarState(context: Context): String? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return null
        val now = System.currentTimeMillis()
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
            .also { ContentUris.appendId(it, now); ContentUris.appendId(it, now + 1) }.build()
        val projection = arrayOf(CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.AVAILABILITY)
        val events = context.contentResolver.query(uri, projection, null, null, null) ?: return null
        var state = "free"
        events.use {
            while (it.moveToNext()) {
                if (it.getInt(1) == CalendarContract.Events.AVAILABILITY_FREE) continue
                if (it.getInt(0) == 0) return "busy"
                state = "all_day_event"
            }
        }
        return state
    }
}
