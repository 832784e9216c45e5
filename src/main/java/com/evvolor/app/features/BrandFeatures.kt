/*
 * Answers brand feature flags: four sub-feature keys follow whether the app type is novocare, and
 * the SSO and external-account modes are read from boolean resources.
 */
package com.evvolor.app.features

import android.content.Context
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.AppUtils

object BrandFeatures {

    fun getSubFeature(key: String, defaultValue: Boolean = false): Boolean {

        // Unknown keys return the caller's default, so a new key stays off unless it is listed
        // here.
        return when (key) {
            "SETTINGS_ONE_LANGUAGE_DISCLAIMER",
            "HIDE_WEIGHT_REPORT_TIP",
            "LOGIN_HIDE_IMAGE",
            "FORCE_SELECTED_DOMAINS" -> AppUtils.isAppType("novocare")

            else -> defaultValue
        }
    }

    fun isUsingSSO(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_sso)
    }

    fun isExternalAccount(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.external_account)
    }
}
