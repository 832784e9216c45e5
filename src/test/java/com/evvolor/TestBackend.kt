package com.evvolor

import backend.Backend
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager

/** Starts the stand-in backend (stubs/backend) with nothing held and points the app's base_url at it. */
fun useBackend(): String {
    Backend.reset()
    val url = Backend.start()
    Core.instance.sharedPreferences.edit().putString("base_url", url).commit()
    ApiManager.clearApis()
    return url
}
