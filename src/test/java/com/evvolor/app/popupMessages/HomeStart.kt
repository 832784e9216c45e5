package com.evvolor.app.popupMessages

import com.evvolor.app.hp.HomePageActivity
import com.evvolor.core.Core
import com.evvolor.frames
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Runs the main looper for two seconds, in steps, as the home page's delayed posts need. */
internal fun idle() = frames(2000)

/** The home pages this test started. */
private val started = mutableListOf<ActivityController<HomePageActivity>>()

/** The home page of a user who has been through onboarding and its tour, as the app starts it. */
internal fun home(): HomePageActivity {
    Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
    return Robolectric.buildActivity(HomePageActivity::class.java).also { started += it }.setup().get().also { idle() }
}

/**
 * Closes the home pages the test started. Robolectric leaves them resumed, and the databases they observe outlive the
 * test, so a page left open would open its popups from the next test's data (and act on them) beside that test's page.
 */
internal fun closeHomes() {
    started.forEach { it.close() }
    started.clear()
}
