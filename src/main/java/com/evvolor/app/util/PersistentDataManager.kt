package com.evvolor.app.util

import android.content.Context
import android.content.SharedPreferences
import com.evvolor.core.Core

/**
 * PersistentDataManager —
 * Manages persistent data storage for the app.
 */

object PersistentDataManager {

    private fun getPersistentPreferences(): SharedPreferences {
        return Core
            .getInstance()
            .context
            .getSharedPreferences(
                "EVVOLOR_PERSISTENT_PREF",
                Context.MODE_PRIVATE
            )
    }

    /**
     * Resolves the private EVVOLOR_PERSISTENT_PREF file through the Core context on every call;
     * nothing is cached here.
     */
    fun getInstance(): SharedPreferences = getPersistentPreferences()
}
