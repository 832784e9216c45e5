/*
 * Builds the notification settings for activity recognition as a Bundle wrapped in a
 * NotificationBundle. Each Builder setter returns the same builder, so calls can be chained. build
 * copies the current title, body, icon and launch intent, plus the fixed channel id and name, into
 * a fresh bundle under fixed string keys.
 */
package com.evvolor.activityrecognition

import android.content.Intent
import android.os.Bundle

import androidx.annotation.DrawableRes

import com.evvolor.core.utils.NotificationBundle

class ActivityNotificationBundle private constructor(bundle: Bundle) : NotificationBundle(bundle){

    companion object {
        @JvmField
        val defaultChannelId: String = "ACTIVITY_RECOGNITION"
        @JvmField
        val defaultChannelName: String = "Activity_Recognition_Notification_Channel_Name"
    }

    open class Builder {
        /**
         * These defaults apply to every field whose setter is never called.
         */
        private var extraIcon: Int = NotificationBundle.DEFAULT_ICON
        private var extraTitle: String = "Running"
        private var extraBody: String = "App is running"
        private var launchIntent: Intent? = null

        fun setTitle(title: String): Builder {
            extraTitle = title
            return this
        }
        fun setBody(body: String): Builder {
            extraBody = body
            return this
        }
        fun setIcon(@DrawableRes Icon: Int): Builder {
            extraIcon = Icon
            return this
        }
        fun setIntent(intent: Intent?): Builder {
            launchIntent = intent
            return this
        }

        /**
         * Each call creates a new Bundle, so one builder can produce several independent bundles.
         * A null intent is stored as a null parcelable.
         */
        fun build(): NotificationBundle {
            return ActivityNotificationBundle(Bundle().also { bundle->
                bundle.putString("TITLE", extraTitle)
                bundle.putString("BODY", extraBody)
                bundle.putInt("ICON", extraIcon)
                bundle.putParcelable("LAUNCH_INTENT", launchIntent)
                bundle.putString("CHANNEL_ID", defaultChannelId)
                bundle.putString("CHANNEL_NAME", defaultChannelName)
            })
        }
    }
}
