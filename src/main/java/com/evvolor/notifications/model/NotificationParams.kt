/*
 * Inputs for building a notification: a message, a small icon, a launch intent and an optional
 * large-icon resource. The ticker is fixed to the message and the priority to PRIORITY_MAX. The
 * data-class equality covers only the three constructor values.
 */
package com.evvolor.notifications.model

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils

data class NotificationParams(private val message: String, val smallIcon: Int, val intent: Intent) {

    private var largeIconRes: Int? = null

    var isCriticalNotification: Boolean = false
    var ticker = message
        private set
    var priority = NotificationCompat.PRIORITY_MAX
        private set

    fun setLargeIcon(largeIcon: Int?) {
        largeIconRes = largeIcon
    }

    /**
     * The drawable is decoded again on each read through Core.instance.context. It is null when no
     * resource was set.
     */
    val largeIcon: Bitmap?
        get() {
            var bitmap: Bitmap? = null
            largeIconRes?.let {
                bitmap = Utils.drawableToBitmap(ContextCompat.getDrawable(Core.instance.context, it))
            }

            return bitmap
        }
}
