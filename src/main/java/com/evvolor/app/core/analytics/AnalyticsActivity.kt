/*
 * Reports analytics for an activity: each resume sets the AppSegment tag and reports the screen,
 * and handleNotificationIntent turns notification extras on the activity's intent into app-opened,
 * notification-pressed and button-pressed events. The app-opened event goes through
 * AnalyticsApplication, which sends it at most once per foreground period. Whichever of this call
 * and the process resume callback runs first therefore decides the launch type. The companion lets
 * code holding only an Intent report a notification button press.
 */
package com.evvolor.app.core.analytics

import android.content.Intent
import android.util.Pair
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.evvolor.analytics.IAnalytics
import com.evvolor.analytics.models.applicationLifecycle.ApplicationOpenedModel
import com.evvolor.analytics.models.applicationLifecycle.NotificationLaunchType
import com.evvolor.analytics.models.notification.NotificationActionPressedModel
import com.evvolor.analytics.models.notification.NotificationPressedModel
import com.evvolor.analytics.models.screen.ScreenViewedModel
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.ManageFragments
import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver

abstract class AnalyticsActivity(@LayoutRes layoutRes: Int) : AppCompatActivity(layoutRes), IAnalytics,ManageFragments {

    override fun onResume() {
        super.onResume()
        AppSegment.getInstance().setTag(getSegmentTag())
        sendReportScreenOpened()
    }


    private fun sendReportScreenOpened() {
        // The app screen name wins, and the plain screen name is reported through Segment only
        // when the app screen name is null or empty. Nothing is sent when both are.
        if (getAppScreenName().isNullOrEmpty().not()) {
            AppSegment.getInstance().sendReport(
                ScreenViewedModel(appScreenName = getAppScreenName()!!),
                appScreenName = getAppScreenName(),
                segmentTag = getSegmentTag()
            )
        } else if (getScreenName().isNullOrEmpty().not()) {
            Segment.reportScreen(getScreenName(), getExtraProperties())
        }
    }

    fun handleNotificationIntent(){
        // A missing "id" extra gives -1, which is still reported. E.g. id 7 with no navigation
        // bundle sends an app-opened event with NotificationLaunchType(7) and a pressed event with
        // "7", and nothing more.
        val id = intent.getIntExtra("id",-1)
        sendReportAppOpened(notificationId = id)
        sendReportNotificationTapped(id)

        intent.getBundleExtra("key_navigation_data")?.let { bundle ->
            val token = bundle.getString("token") ?: ""
            // group_name comes from a separate "additional_functionality" bundle, and both it and
            // token become empty strings when absent.
            val group_name = intent.getBundleExtra("additional_functionality")?.getString("group_name") ?: ""
            var prop = arrayOf(
                Pair.create("id", intent.getIntExtra("id",-1).toString()),
                Pair.create("group_name", group_name),
                Pair.create("interaction_id", intent.getIntExtra("interaction_id",-1).toString())
            )
            // The button events fire only when the navigation bundle names a button. Adding to an
            // array builds a new one, hence the var, and the token becomes the fourth property.
            bundle.getString("button_name")?.let {
                prop += Pair.create("token", token)
                Segment.reportNotificationButton(
                    it,
                    prop)
                // The model takes interaction_id as a string from the navigation bundle, while the
                // property list above reads it as an int intent extra defaulting to -1.
                val interaction_id = bundle.getString("interaction_id")
               sendNotificationActionPressed(id,it,getScreenName(),interaction_id)
            }
        }
    }

    private fun sendReportAppOpened(notificationId: Int) {
        val notificationLaunchType = NotificationLaunchType(
            notificationId = notificationId
        )

        AnalyticsApplication.getInstance().sendReportAppOpened(
            null,
            ApplicationOpenedModel(AnalyticsApplication.isFromBackground,notificationLaunchType))
    }

    private fun sendReportNotificationTapped(notificationId: Int) {
        AppSegment.getInstance().sendReport(
            NotificationPressedModel(notificationId = notificationId.toString()),
            appScreenName = getAppScreenName()
        )
    }

    companion object {
        private fun sendNotificationActionPressed(
            notificationId: Int,
            buttonName: String,
            screenName: String?,
            interactionId: String?
        ) {
            AppSegment.getInstance().sendReport(
                NotificationActionPressedModel(
                    notificationId = notificationId.toString(),
                    buttonName = buttonName,
                    interactionId = interactionId
                ), screenName
            )
        }

        fun handleNotificationActionPressed(intent: Intent, screenName: String? = null) {
            // The "id" extra is preferred. When it is missing or -1, the receiver's notification
            // id extra is used, and if that is missing too, -1 is reported. A missing button name
            // is sent as an empty string.
            val notificationId = intent.getIntExtra("id", -1).takeIf { it != -1 }
                ?: intent.getIntExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, -1)
            val interactionId = intent.getStringExtra("interaction_id")
            val buttonName = intent.getStringExtra("button_name") ?: ""

            sendNotificationActionPressed(
                notificationId,
                buttonName,
                screenName,
                interactionId
            )
        }

    }
}
