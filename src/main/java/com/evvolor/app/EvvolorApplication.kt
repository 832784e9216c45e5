/*
 * Starts the app process. After the superclass onCreate, it keeps the Resources in a companion
 * field and registers lifecycle tracking and a log listener. It then registers the named handlers
 * that libraries reach through SDKsLink, sets up client-side notifications and the feature
 * objects, and subscribes to remote config. Each SDKsLink handler turns a name into an app action:
 * relogin, calendar and permission scheduling, activity recognition, or the visit SDK's user and
 * state. The top-level properties expose Core's shared preferences under three names, and the
 * typealias names RunningComponentsManager.
 */
package com.evvolor.app

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.Pair
import com.evvolor.activityrecognition.ActivityManager
import com.evvolor.activityrecognition.pilgrim.PilgrimSdkManager
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.core.analytics.AnalyticsApplication
import com.evvolor.app.domains.activity.HealthConnectConnectionViewModel
import com.evvolor.app.domains.cgm.library.CgmFeature
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.features.CircumferenceFeature
import com.evvolor.app.features.CommunityFeatures
import com.evvolor.app.features.DeleteAccountFeature
import com.evvolor.app.features.DigitalConsentFeature
import com.evvolor.app.features.DomainFeatures
import com.evvolor.app.features.EducationalFeatures
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.features.MenuOrderFeature
import com.evvolor.app.features.ProfileFeatures
import com.evvolor.app.features.TextSizeFeature
import com.evvolor.app.features.UnboardedUser
import com.evvolor.app.healthProfile.HealthProfileFeatures
import com.evvolor.app.firebase.manager.RemoteConfigManager
import com.evvolor.app.userClasses.PermissionsController
import com.evvolor.app.util.HomeWorkManagerWorker
import com.evvolor.app.util.LoggerListener
import com.evvolor.app.util.managers.CalendarManager
import com.evvolor.auth.login.ReLoginRequestManager
import com.evvolor.core.ApplicationLifecycleManager
import com.evvolor.core.Core
import com.evvolor.core.RunningComponentsManager
import com.evvolor.core.SDKsLink
import com.evvolor.logger.Logger
import com.evvolor.notifications.ClientSideNotificationsManager
import com.evvolor.notifications.NotificationsFeatures
import com.evvolor.notifications.api.NotificationRequest.GetConfiguration
import com.evvolor.notifications.model.NotificationParams
import com.google.gson.Gson
import com.ixtaren.internal.pilgrim.LastKnownUserStateStore
import com.ixtaren.pilgrim.PilgrimSdk
import org.json.JSONObject

/**
 * The app's Application: analytics start in AnalyticsApplication (Core is already up, started by
 * androidx.startup), then the SDKsLink handlers that the libraries call are registered.
 */
class EvvolorApplication : AnalyticsApplication(), com.evvolor.app.permission.IPreferences {

    /**
     * IPreferences is given the same Core preferences object that evvolorPreferences returns.
     */
    override fun getSharedPreferences(): SharedPreferences = Core.getInstance().sharedPreferences

    override fun onCreate() {
        // The superclass runs first, so analytics are started before any handler or feature
        // registered below can use them.
        super.onCreate()
        // Set first in onCreate. Reading resourses before this line throws, because the field is
        // lateinit.
        resourses = resources
        registerActivityLifecycleCallbacks(ApplicationLifecycleManager())
        Logger.getInstance().setLogListener(LoggerListener())
        registerSdkLinks()
        initNotifications()
        RemoteConfigManager.getInstance().subscribe()
    }

    /**
     * The client-side notifications that the stored configuration names (as it is when one fires)
     * show with the app's icon and open the app; the notification history is fetched at each login.
     */
    private fun initNotifications() {
        // Limited to this package, so a tapped notification opens this app's launcher activity.
        val open = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
        val params = NotificationParams(getString(R.string.app_name), R.drawable.app_icon_notification, open)
        // The map is rebuilt on each read of entries, so it follows the configuration stored at
        // that moment. The names are the keys of each nested object in the configuration, and
        // every name maps to the same params. For example, {"meds":{"a":1,"b":2},"x":5} gives a
        // and b; x is skipped because optJSONObject returns null for it. A null configuration
        // gives an empty map.
        ClientSideNotificationsManager.init(object : AbstractMap<String, NotificationParams>() {
            override val entries: Set<Map.Entry<String, NotificationParams>>
                get() {
                    val config = GetConfiguration.get()
                    val names = config?.keys()?.asSequence()?.flatMap { config.optJSONObject(it)?.keys()?.asSequence().orEmpty() }
                    return names.orEmpty().associateWith { params }.entries
                }
        })
        // These feature objects are constructed only for what their constructors do, and the
        // instances are not kept.
        NotificationsFeatures()
        ActivityFeatures(); MealFeatures(); MedicationFeatures(); DomainFeatures(); EducationalFeatures(); ProfileFeatures()
        CommunityFeatures(); CircumferenceFeature(); DeleteAccountFeature(); DigitalConsentFeature(); MenuOrderFeature()
        TextSizeFeature(); UnboardedUser(); HealthProfileFeatures(); CgmFeature()
    }

    private fun registerSdkLinks() {
        val link = SDKsLink.getInstance()
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("RELOGIN") {
            // The relogin result is returned synchronously to the library that made the call.
            override fun handle(o: Any?): Any = ReLoginRequestManager().reLogin()
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("RELOGIN_ASYNC") {
            // The async variant reports only a success flag, through the callback the caller
            // supplied.
            override fun handleAsync(o: Any?, callback: (Any?) -> Unit) {
                ReLoginRequestManager().reLoginAsync(object : ReLoginRequestManager.Callback {
                    override fun onLogin(success: Boolean) = callback(success)
                })
            }
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("CALENDAR_SCHEDULE") {
            override fun handle(o: Any?): Any? {
                CalendarManager.schedule(false)
                return null
            }
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("CALENDAR_STOP") {
            override fun handle(o: Any?): Any? {
                CalendarManager.stop()
                return null
            }
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("PERMISSION_SCHEDULE") {
            override fun handle(o: Any?): Any? {
                PermissionsController.schedule()
                return null
            }
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("acknowledgement_received_home_work_locations") {
            override fun handle(o: Any?): Any? {
                HomeWorkManagerWorker.sendAcknowledgement()
                return null
            }
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("DAILY_ACTIVITY_START") {
            override fun handle(o: Any?): Any? {
                // Passes whether the app is in the foreground at the moment the library asks.
                ActivityManager.getInstance().startActivityRecognition(Core.instance.context, ApplicationLifecycleManager.isAppInForeground())
                return null
            }
        })
        // The visit SDK is set up from the stored credentials, when there are any, before the user is given to it.
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("UPDATE_PILGRIM_USER") {
            override fun handle(o: Any?): Any? {
                // The payload must be an android.util.Pair of String and Int. Any other type
                // throws ClassCastException in this handler.
                val user = o as Pair<*, *>
                if (!PilgrimSdk.isInitialized()) PilgrimSdkManager.instance.init(Core.instance.context)
                // Checked again because init may still leave the SDK uninitialized. In that case
                // the user update is skipped.
                if (PilgrimSdk.isInitialized()) PilgrimSdkManager.instance.updateUser(user.first as String, user.second as Int)
                return null
            }
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("PILGRIM_STATE") {
            // Returns null when no user state is stored. Otherwise the state is serialized with
            // Gson and parsed back into a JSONObject for the caller.
            override fun handle(o: Any?): Any? = LastKnownUserStateStore.loadUserState(Core.instance.context)
                ?.let { JSONObject(Gson().toJson(it.state)) }
        })
        // Health Connect loading starts after all the handlers above are registered.
        HealthConnectConnectionViewModel().handleLoadHealthConnectInBg()
    }

    companion object {
        /**
         * Set once in onCreate. The name is used as it stands.
         */
        lateinit var resourses: Resources
    }
}

/** Core's "EVVOLOR" preferences, under the names the app reads them by. */
@get:JvmName("evvolorPreferences")
val evvolorPreferences: SharedPreferences
    get() = Core.instance.sharedPreferences

/**
 * Function form of evvolorPreferences, which returns the same Core preferences object.
 */
fun getEvvolorPreferences(): SharedPreferences = evvolorPreferences

@get:JvmName("EvvolorPreferences")
val EvvolorPreferences: SharedPreferences
    get() = evvolorPreferences

/** The logged-in user's background work, started and stopped by core. */
typealias EvvolorRunningComponents = RunningComponentsManager
