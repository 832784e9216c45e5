/*
 * Decides which login screen the app opens by reading a JSON login configuration from a string
 * resource, parsing it with Gson into this class, and mapping its numeric login type to one of
 * three activities. Callers use getLoginIntent, which goes through getLoginActivity and then
 * getConfiguration. When no context is given, or parsing throws JSONException, a shared default
 * configuration of type Basic is used instead.
 */
package com.evvolor.app.presentation.login.model

import android.content.Context
import android.content.Intent
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.app.presentation.login.base.LoginHandlingActivity
import com.evvolor.app.presentation.login.sso.SSOLoginActivity
import com.evvolor.app.presentation.login.verification.VerificationLoginActivity
import com.evvolor.logger.Logger
import org.json.JSONException

/**
 * Representation of the server Login Configuration object.
 */
class LoginConfiguration(@SerializedName("login_type")
                         private val loginType: Int,

                         @SerializedName("enable_phone_prefix")
                         private val enablePhonePrefix: Boolean? = null,

                         @SerializedName("default_phone_prefix")
                         val defaultPhonePrefix: String? = null,

                         @SerializedName("enable_create_account")
                         private val enableCreateAccount: Boolean? = null) {

    /**
     * Unknown numbers fall back to Basic through the enum lookup, so login_type 5 gives Basic and
     * 3 gives SSO.
     */
    val type: LoginConfigurationType
        get() = LoginConfigurationType[loginType]

    /**
     * A missing enable_phone_prefix field counts as enabled.
     */
    fun isPhonePrefixEnabled(): Boolean = enablePhonePrefix ?: true

    companion object {
        private val TAG = "LoginConfiguration"
        /**
         * Built with only the Basic type, so all optional flags stay null and phone prefixes read
         * as enabled.
         */
        private val defaultConfiguration = LoginConfiguration(LoginConfigurationType.Basic.type)

        fun getConfiguration(context: Context?): LoginConfiguration {
            if (context == null) {
                return defaultConfiguration
            }
            // get login config (login type, etc) from json
            val raw = context.getString(R.string.login_config)
            val gson = Gson()
            return try {
                gson.fromJson(raw, LoginConfiguration::class.java)
            } catch (ex: JSONException) {
                defaultConfiguration
            }
        }

        private fun getLoginActivity(context: Context?): Class<out LoginHandlingActivity> {
            val config = getConfiguration(context)
            Logger.d(TAG, "Login type: " + config.type.name)
            // The when covers all three enum values, so every configuration maps to exactly one
            // activity class.
            return when (config.type) {
                LoginConfigurationType.Basic -> LoginActivity::class.java
                LoginConfigurationType.Verification -> VerificationLoginActivity::class.java
                LoginConfigurationType.SSO -> SSOLoginActivity::class.java
            }
        }

        fun getLoginIntent(packageContext: Context): Intent {
            val activityClass = getLoginActivity(packageContext)
            return Intent(packageContext, activityClass)
        }
    }
}
