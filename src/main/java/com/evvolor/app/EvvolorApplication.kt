package com.evvolor.app

import android.content.SharedPreferences
import android.content.res.Resources
import com.evvolor.app.core.analytics.AnalyticsApplication
import com.evvolor.auth.login.ReLoginRequestManager
import com.evvolor.core.Core
import com.evvolor.core.RunningComponentsManager
import com.evvolor.core.SDKsLink

/**
 * The app's Application: analytics start in AnalyticsApplication (Core is already up, started by
 * androidx.startup), then the SDKsLink handlers that the libraries call are registered.
 */
class EvvolorApplication : AnalyticsApplication() {

    override fun onCreate() {
        super.onCreate()
        resourses = resources
        registerSdkLinks()
    }

    private fun registerSdkLinks() {
        val link = SDKsLink.getInstance()
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("RELOGIN") {
            override fun handle(o: Any?): Any = ReLoginRequestManager().reLogin()
        })
        link.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("RELOGIN_ASYNC") {
            override fun handleAsync(o: Any?, callback: (Any?) -> Unit) {
                ReLoginRequestManager().reLoginAsync(object : ReLoginRequestManager.Callback {
                    override fun onLogin(success: Boolean) = callback(success)
                })
            }
        })
    }

    companion object {
        lateinit var resourses: Resources
    }
}

/** Core's "EVVOLOR" preferences, under the names the app reads them by. */
@get:JvmName("evvolorPreferences")
val evvolorPreferences: SharedPreferences
    get() = Core.instance.sharedPreferences

fun getEvvolorPreferences(): SharedPreferences = evvolorPreferences

@get:JvmName("EvvolorPreferences")
val EvvolorPreferences: SharedPreferences
    get() = evvolorPreferences

/** The logged-in user's background work, started and stopped by core. */
typealias EvvolorRunningComponents = RunningComponentsManager
