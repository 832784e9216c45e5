/*
 * Process-wide singleton that holds settings passed to initialize and two preference stores over
 * the same file named by PREFS_NAME. One store is plain, and the other is an obscured wrapper
 * keyed by a password generated from the context. initialize must run before context, baseUrl or
 * either preference store is read, because these are lateinit and throw
 * UninitializedPropertyAccessException until set. It also registers OpenFeaturesManager as a login
 * listener and installs a default uncaught exception handler.
 */
package com.evvolor.core

import android.content.Context
import android.content.SharedPreferences
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.sharedpref.AbsObscuredSharedPreferences
import com.evvolor.core.sharedpref.ObscuredSharedPreferencesV2
import com.evvolor.core.utils.ExceptionHandler
import com.evvolor.core.utils.encryption.Password
import com.evvolor.logger.Logger

class Core private constructor() {
    private val PREFS_NAME = "EVVOLOR"
    private lateinit var mSharedPreferences: SharedPreferences
    private lateinit var mObscuredSharedPreferences: SharedPreferences

    lateinit var context: Context
    var awsBrandName: String = "evvolor"
        private set
    lateinit var baseUrl: String
    var environment: Environment = Environment.PRODUCTION
        private set

    val lgFontSize = 4

    var appType = 0
        private set

    fun initialize(context: Context, appType: Int, baseUrl: String?, environment: Environment, awsBrandName: String) {
        this.context = context
        this.appType = appType
        // A null baseUrl falls back to the base_url string resource.
        this.baseUrl = baseUrl ?: context.getString(R.string.base_url)
        this.environment = environment
        this.awsBrandName = awsBrandName

        // createPref reads context, so it must come after context is assigned above.
        createPref()
        Logger.getInstance().init(context)
        initSDKS()
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler())
    }

    private fun initSDKS() {
        LoginListenersManager.getInstance().addLoginListenerListener(OpenFeaturesManager.getInstance())
    }

    private fun createPref() {
        val password = Password.generateKey(context)
        // Open the preferences file
        mSharedPreferences = context.getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
        )
        mObscuredSharedPreferences = getSharedPrefsV2(mSharedPreferences, password)
    }

    private fun getSharedPrefsV2(preferences: SharedPreferences, secret: String): SharedPreferences {
        val obscuredSharedPreferences: AbsObscuredSharedPreferences = ObscuredSharedPreferencesV2(
            context,
            preferences,
            true
        )
        obscuredSharedPreferences.setSecret(secret)
        return obscuredSharedPreferences
    }

    /**
     * JvmName renames the property getter, because its default JVM name would clash with the
     * explicit getSharedPreferences function below.
     */
    val sharedPreferences: SharedPreferences
        @JvmName("sharedPreferences") get() = mSharedPreferences

    val obscuredSharedPreferences: SharedPreferences
        @JvmName("obscuredSharedPreferences") get() = mObscuredSharedPreferences

    fun getSharedPreferences(): SharedPreferences {
        return mSharedPreferences
    }

    fun getObscuredSharedPreferences():SharedPreferences{
        return mObscuredSharedPreferences
    }

    companion object {

        @Volatile
        private var INSTANCE: Core? = null

        val instance: Core
            @JvmName("instance") get() = getInstance()

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second null
         * check inside synchronized keeps racing threads from creating two instances.
         */
        @JvmStatic
        fun getInstance() =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Core().also { INSTANCE = it }
            }
    }
}
