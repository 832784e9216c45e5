package com.evvolor.app.presentation.login

import android.app.Activity
import android.content.Intent
import com.evvolor.await
import org.robolectric.Shadows.shadowOf

/** The next screen that the activity starts, once it has started one (answers come in on other threads). */
fun started(from: Activity): Intent {
    var intent: Intent? = null
    await("a screen to start") { intent = intent ?: shadowOf(from).nextStartedActivity; intent != null }
    return intent!!
}
