/*
 * Routes the home activity when it is opened from a tapped notification or a deep link.
 * checkRedirectFromNotification unwraps an Intent stored under extra_data, and an id other than -1
 * marks a notification. That notification is reported and removed from the tray, then turned into
 * a SelectedDomain written to the bottom bar view model, whose observer in HPNavigationHandler
 * adds the domain fragment. Until post-onboarding is finished, the activity instead restarts at
 * SplashActivity. An extra without an id goes to handleDeepLink only when it carries a data URI.
 */
package com.evvolor.app.hp.handler

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.evvolor.app.SplashActivity
import com.evvolor.app.firebase.notifications.constants.NotificationType
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.core.Core
import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver
import com.evvolor.notifications.api.NotificationsToReportManager
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.logger.Logger

object HPNotificationHandler {

    fun HomePageActivity.checkRedirectFromNotification(
        intent: Intent?
    ) {
        // A missing intent, extras or extra_data Intent ends the check silently; -1 is the default
        // used when no id was sent.
        intent?.extras?.let { bundle ->
            bundle.getParcelable<Intent>("extra_data")?.let { extraDataIntent ->
                extraDataIntent.getIntExtra(
                    "id",
                    -1
                ).let { notificationId ->
                    if (notificationId != -1) { // redirect from a notification with an id
                        handleNotificationRedirect(this, extraDataIntent, notificationId)
                    } else { // deep link redirect
                        extraDataIntent.data?.let { handleDeepLink(extraDataIntent) }
                    }
                }
            }
        }
    }

    private fun handleNotificationRedirect(
        activity: HomePageActivity,
        extraDataIntent: Intent,
        notificationId: Int
    ) {
        // The status update is applied and sent to the server before any navigation, whichever
        // branch follows.
        NotificationsToReportManager.getInstance().apply {
            updateStatus(notificationId, 5).apply()
            sendToServer()
        }

        Core.instance.sharedPreferences.let { prefs ->
            val notificationManager =
                activity.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The tapped notification is cleared from the tray in both branches below.
            notificationManager.cancel(notificationId)

            // Navigate to a domain only once post onboarding is finished
            if (prefs.getBoolean("KEY_FINISH_POST_OB", false)) {
                var clickedDomain =
                    when (extraDataIntent.getSerializableExtra("notification_type")) {
                        NotificationType.WEIGHT -> {
                            (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
                                notificationId
                            )
                            SelectedDomain.Weight
                        }
                        NotificationType.MEALS -> SelectedDomain.Meals
                        NotificationType.BGM -> SelectedDomain.Bgm
                        NotificationType.CGM -> SelectedDomain.CGM
                        NotificationType.CDC_LESSON,
                        NotificationType.EDUCATIONAL_JOURNEY -> SelectedDomain.Educational
                        else -> null
                    }

                clickedDomain?.let {
                    // Cleared first so that a bundle set by an earlier redirect is not kept when
                    // this intent has no navigation bundle.
                    clickedDomain.extras = null

                    val navigationBundle = extraDataIntent.getBundleExtra("key_navigation_data")

                    navigationBundle?.let { bundle ->
                        bundle.getInt(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, -1)
                            .GreaterThenZeroOr()?.let {
                            notificationManager.cancel(it)
                        }

                        clickedDomain.extras = bundle
                    }

                    // Writing domainType triggers manageDomain through observeBottomBar, which
                    // attaches these extras as fragment arguments.
                    activity.bottomBarViewModel.domainType.value = clickedDomain
                }
            } else {
                navigateToSplashActivity(activity)
            }
        }
    }

    private fun navigateToSplashActivity(activity: HomePageActivity) {
        Logger.d(
            activity.TAG,
            "Going to SplashActivity from notifications handling"
        )
        Core.instance.sharedPreferences.apply {
            if (!getBoolean(
                    "LOGIN_IN_EVVOLOR_2",
                    false
                )
            ) {
                // KEY_USED_EVVOLOR_2 is removed only while LOGIN_IN_EVVOLOR_2 is false.
                edit().remove("KEY_USED_EVVOLOR_2").apply()
            }
        }
        // Home is finished right after the splash start, so back does not return to it.
        activity.startActivity(Intent(activity, SplashActivity::class.java))
        activity.finish()
    }

    fun HomePageActivity.checkIfAppOpenedFromNotification() {
        // Only an intent carrying notification_type is handed to handleNotificationIntent.
        intent?.getSerializableExtra("notification_type")?.let {
            handleNotificationIntent()
        }
    }
}
