package com.evvolor.app.util.managers

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import com.evvolor.logger.Logger

/**
 * Notes the pushes the app received in the log file, and tells whether the user's calendar is busy
 * now.
 */
object SavePushManager {

    @JvmStatic
    fun savePushToLogFile(id: Int, isDisplayed: Boolean) {
        Logger.i("SavePushManager", "push $id received, displayed: $isDisplayed")
    }

    /**
     * "free" with no event now, "all_day_event" when only all-day events are on, else "busy"; null
     * without the calendar permission.
     */
    @JvmStatic
    fun getCalendarState(context: Context): String? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return null
        val now = System.currentTimeMillis()
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon().also {
            ContentUris.appendId(it, now)
            ContentUris.appendId(it, now)
        }.build()
        val projection = arrayOf(CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.AVAILABILITY)
        return context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            var state = "free"
            while (cursor.moveToNext()) {
                if (cursor.getInt(1) == CalendarContract.Instances.AVAILABILITY_FREE) continue
                if (cursor.getInt(0) != 1) return "busy"
                state = "all_day_event"
            }
            state
        }
    }
}
