package com.evvolor.app.popupMessages

import android.os.Looper
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.core.Core
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper for two seconds, in steps, as the home page's delayed posts need. */
internal fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }

/** The home page of a user who has been through onboarding and its tour, as the app starts it. */
internal fun home(): HomePageActivity {
    Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
    return Robolectric.buildActivity(HomePageActivity::class.java).setup().get().also { idle() }
}
