package com.evvolor

import android.os.Looper
import backend.Backend
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in backend (stubs/backend) with nothing held and points the app's base_url at it. */
fun useBackend(): String {
    Backend.reset()
    val url = Backend.start()
    Core.instance.sharedPreferences.edit().putString("base_url", url).commit()
    ApiManager.clearApis()
    return url
}

/** Runs the main looper until the condition holds: answers arrive on OkHttp's threads, LiveData posts to main. */
fun await(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out waiting for $what", condition())
}
