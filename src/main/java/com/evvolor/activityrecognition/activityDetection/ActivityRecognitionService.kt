/*
 * Starts or stops activity-recognition updates in a service, driven by START and STOP intents. The
 * companion's start and stop wrap the caller's extras in an intent. They choose between
 * startService and a permission-gated startForegroundService based on SDK level and the
 * APP_IN_FOREGROUND extra. The same extras carry the notification settings that buildNotification
 * reads when onStartCommand promotes the service to the foreground. onStartCommand creates an
 * ActivityRecognitionManager only while no run is in progress and performs the intent's action.
 * The manager's callbacks clear the running flag and stop the service.
 */
package com.evvolor.activityrecognition.activityDetection

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.evvolor.activityrecognition.ActivityDetectedCallback
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.core.SDKsLink
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.logger.Logger

class ActivityRecognitionService : Service() {

    companion object {

        private const val TAG = "ActivityRecognitionService"
        private const val ACTION_START = "START"
        private const val ACTION_STOP = "STOP"
        /**
         * Used both as the foreground notification id and as the request code of the
         * notification's PendingIntent.
         */
        private const val ACTIVITY_NOTIFICATION_ID = 2323

        /**
         * Extra key read as a boolean, so a missing key counts as false. On SDK 26+ false selects
         * the foreground-start path, and onStartCommand then calls startForeground.
         */
        private const val APP_IN_FOREGROUND = "APP_IN_FOREGROUND"
        /**
         * CHANNEL_ID through ICON are extra keys that only buildNotification reads; TITLE, BODY
         * and CHANNEL_NAME values go through Dictionary.get before display.
         */
        private const val CHANNEL_ID = "CHANNEL_ID"
        private const val CHANNEL_NAME = "CHANNEL_NAME"
        private const val LAUNCH_INTENT = "LAUNCH_INTENT"
        private const val TITLE = "TITLE"
        private const val BODY = "BODY"
        private const val ICON = "ICON"

        /**
         * Key handed to SDKsLink together with the exception when the fallback foreground start in
         * start() fails.
         */
        private const val FOREGROUND_SERVICE_EXCEPTION = "FOREGROUND_SERVICE_EXCEPTION"

        // Logging shortcuts with this service's tag
        private fun d(msg: String) {
            Logger.d(TAG, msg)
        }

        /**
         * Passes the throwable on to the logger only when one is given.
         */
        private fun e(msg: String, e: Throwable? = null) {
            if (e == null) {
                Logger.e(TAG, msg)
            } else {
                Logger.e(TAG, msg, e)
            }
        }

        /**
         * The caller's extras are the whole configuration: the foreground flag plus every
         * notification field buildNotification needs.
         */
        fun start(context: Context, extras: Bundle) {
            d("start() $extras")
            val msgIntent = Intent(context, ActivityRecognitionService::class.java).apply {
                putExtras(extras)
                action = ACTION_START
            }

            // On SDK 34+ a missing ACTIVITY_RECOGNITION grant ends the call here, so no service is
            // started and nothing is reported to the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED) {
                d("UPSIDE DOWN CAKE AND NO PERMISSION")
                return
            }
            d("start ActivityRecognitionService, BUILD.VERSION: ${Build.VERSION.SDK_INT}")
            // Example: on SDK 30 with no APP_IN_FOREGROUND extra, getBoolean returns false, so the
            // foreground path runs and the method returns. Plain startService is used only below
            // 26 or when the flag is true.
            if ((Build.VERSION.SDK_INT >= 26) && msgIntent.extras!!.getBoolean(APP_IN_FOREGROUND).not()) {
                d("start foreground ActivityRecognitionService")
                startForegroundServiceWithPermissionsCheck(context, msgIntent)
                return
            }
            // On Android 8+ startService can throw IllegalStateException when the app may not
            // start background services; the catch retries as a foreground start.
            try {
                d("calling startService() for ActivityRecognitionService")
                context.startService(msgIntent)
            } catch (e: Exception) {
                e(msg = "Failed to start ActivityRecognitionService", e = e)
                if (Build.VERSION.SDK_INT >= 26) {
                    try {

                        msgIntent.extras!!
                        // Forces the flag to false so onStartCommand calls startForeground, which
                        // the platform expects after startForegroundService.
                        msgIntent.putExtra(APP_IN_FOREGROUND, false)
                        d("calling startForegroundService() for ActivityRecognitionService")
                        startForegroundServiceWithPermissionsCheckOrThrow(context, msgIntent)
                    } catch (e: Exception) {
                        // Failures of the fallback go to SDKsLink instead of this class's log.
                        SDKsLink.instance.handle(FOREGROUND_SERVICE_EXCEPTION, e)
                    }
                }
            }
        }

        /**
         * Same start as the OrThrow variant, but any exception is logged and swallowed, so the
         * caller cannot tell whether the service started.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        private fun startForegroundServiceWithPermissionsCheck(
            context: Context,
            msgIntent: Intent
        ) {
            try {
                startForegroundServiceWithPermissionsCheckOrThrow(context, msgIntent)
            } catch (e: Exception) {
                e("Failed to start ActivityRecognitionService", e)
            }
        }

        /**
         * On SDK 34+ the service starts only when ActivityUtils reports the foreground
         * health-service permissions; below 34 it starts with no check. Exceptions reach the
         * caller.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        private fun startForegroundServiceWithPermissionsCheckOrThrow(context: Context, msgIntent: Intent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    d("startForegroundServiceWithPermissionsCheck")
                    if (ActivityUtils.checkForegroundHealthServicePermissions(context)) {
                        d("startForegroundServiceWithPermissionsCheck -> has permissions")
                        context.startForegroundService(msgIntent)
                    } else {
                        // Without the permission, the service is not started.
                        d("startForegroundServiceWithPermissionsCheck -> no permissions, don't start service")
                    }
                } else {
                    e("SDK is under ${Build.VERSION_CODES.UPSIDE_DOWN_CAKE}, call startForegroundService()")
                    context.startForegroundService(msgIntent)
                }
        }

        /**
         * Mirrors start() with ACTION_STOP but skips the ACTIVITY_RECOGNITION check; extras must
         * be non-null or the !! throws.
         */
        fun stop(context: Context, extras: Bundle?) {
            d("stop()")
            val msgIntent = Intent(context, ActivityRecognitionService::class.java).apply {
                putExtras(extras!!)
                action = ACTION_STOP
            }
            if ((Build.VERSION.SDK_INT >= 26) && msgIntent.extras!!.getBoolean(APP_IN_FOREGROUND).not()) {
                startForegroundServiceWithPermissionsCheck(context, msgIntent)
                return
            }
            try {
                context.startService(msgIntent)
            } catch (e: Exception) {
                // Unlike start(), the fallback here uses the swallowing variant, so a failed retry
                // is only logged.
                if (Build.VERSION.SDK_INT >= 26) {
                    msgIntent.extras!!
                    msgIntent.putExtra(APP_IN_FOREGROUND, false)
                    startForegroundServiceWithPermissionsCheck(context, msgIntent)
                }
                e.printStackTrace()
            }
        }

        /**
         * Requires non-null extras. On SDK 26+ it creates or re-registers the channel with
         * IMPORTANCE_NONE before building, and the channel id is read twice from the same extras.
         */
        fun buildNotification(context: Context, extras: Bundle?): Notification {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mNotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channelId: String? = extras!!.getString(CHANNEL_ID)
                var channelName: String? = extras.getString(CHANNEL_NAME)
                channelName = Dictionary.get(channelName)

                val channel = NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_NONE
                )
                mNotificationManager.createNotificationChannel(channel)
            }
            // A LAUNCH_INTENT extra that is not an Intent, or is absent, falls back to the app's
            // launcher intent.
            val launchIntent = extras!!.getParcelable<Parcelable>(LAUNCH_INTENT)
            val notificationIntent = if (launchIntent is Intent) {
                launchIntent
            } else {
                context.packageManager.getLaunchIntentForPackage(context.packageName)
            }
            var contentIntent: PendingIntent
            // From SDK 31 a PendingIntent must declare mutability, so FLAG_MUTABLE is passed;
            // older versions take no flags.
            contentIntent = if (Build.VERSION.SDK_INT >= 31) {

                PendingIntent.getActivity(
                    context,
                    ACTIVITY_NOTIFICATION_ID,
                    notificationIntent,
                    PendingIntent.FLAG_MUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    context,
                    ACTIVITY_NOTIFICATION_ID,
                    notificationIntent,
                    0
                )
            }

            // The notification is ongoing; the title is also used as the ticker, and "[app_name]"
            // in the body is replaced with BuildConfigExt.APP_NAME(). A missing ICON extra reads
            // as 0.
            val builder = NotificationCompat.Builder(context, extras.getString(CHANNEL_ID)!!).apply {
                setOngoing(true)
                setContentTitle(Dictionary.get(extras.getString(TITLE)))
                setContentText(
                    Dictionary.get(extras.getString(BODY)).replace(
                        "[app_name]",
                        BuildConfigExt.APP_NAME()
                    )
                )
                setContentIntent(contentIntent)
                setSmallIcon(extras.getInt(ICON))
                setTicker(Dictionary.get(extras.getString(TITLE)))
            }

            return builder.build()
        }
    }

    /**
     * Created on each onStartCommand that finds mIsRunning false, replacing any earlier instance.
     */
    private var activityRecognitionManager: ActivityRecognitionManager? = null
    /**
     * Set true before the action is performed and set false only by the manager callbacks.
     */
    private var mIsRunning = false

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        d("onStartCommand(), isRunning:$mIsRunning, action:${intent.action}")
        // The foreground promotion runs first, whatever the running state, so every start made
        // through startForegroundService gets its startForeground call. From SDK 34 it must
        // declare the health service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent.extras!!.getBoolean(
                APP_IN_FOREGROUND
            ).not()
        ) {
            if (Build.VERSION.SDK_INT >= 34) {
                d("SDK >= 34, call startForeground()")
                startForeground(ACTIVITY_NOTIFICATION_ID, buildNotification(this, intent.extras), ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
            } else {
                d("SDK < 34, call startForeground()")
                startForeground(ACTIVITY_NOTIFICATION_ID, buildNotification(this, intent.extras))
            }
        }
        // While a run is in progress, a new intent is promoted but its action is not performed;
        // for example, a STOP that arrives after a START and before a callback is ignored.
        if (!mIsRunning) {
            val action = intent.action
            mIsRunning = true
            // Both connection results end the run: the flag is cleared and the service stops
            // itself, so it lives only until the manager reports back.
            activityRecognitionManager = ActivityRecognitionManager(this, object : ActivityDetectedCallback {
                override fun onConnectionFailed(errorCode: Int) {
                    d("onConnectionFailed")
                    mIsRunning = false
                    stopSelf()
                }

                override fun onConnected() {
                    d("onConnected")
                    mIsRunning = false
                    stopSelf()
                }
            })
            performAction(action)
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * A null or unknown action does nothing.
     */
    private fun performAction(action: String?) {
        if (action == ACTION_START) activityRecognitionManager?.requestActivityUpdates()
        if (action == ACTION_STOP) activityRecognitionManager?.removeActivityUpdates()
    }

    override fun onCreate() {
        super.onCreate()
        d("onCreate()")
    }

    override fun onDestroy() {
        super.onDestroy()
        d("onDestroy()")
    }

    /**
     * Binding is not supported; clients interact only through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
