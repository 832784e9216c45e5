/*
 * Keeps install and identity state in a private shared-preferences file. It holds a first-launch
 * flag that reads true only once, and an anonymous user id made as a random UUID on first request
 * and reused afterwards.
 */
package com.evvolor.app.core.analytics

import android.content.Context
import java.util.UUID

class AnalyticsPreference(context: Context) {

    private val sharedPreferences = context.getSharedPreferences(
        "ANALYTICS_SHARED_PREFERENCES",
        Context.MODE_PRIVATE)

    fun isAppInstalledFirstTime(): Boolean{
        // apply returns the read Boolean unchanged. When it is true, false is written back in the
        // background, so later calls return false.
        return sharedPreferences.getBoolean("IS_APP_INSTALLED_FIRST_TIME", true).apply {
            if(this){
                sharedPreferences.edit().putBoolean("IS_APP_INSTALLED_FIRST_TIME",false).apply()
            }
        }
    }

    fun getAnonymousUserId(): String{
        val anonymousUserId = sharedPreferences.getString("ANONYMOUS_USER_ID",null)
        return if(anonymousUserId != null)
            anonymousUserId
        else{
            val id = UUID.randomUUID().toString()
            sharedPreferences.edit().putString("ANONYMOUS_USER_ID",id).apply()
            id
        }
    }
}
