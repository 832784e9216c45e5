package com.evvolor.app.presentation.login

import android.app.Activity
import android.content.Intent
import com.evvolor.app.SplashActivity
import com.evvolor.await
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The next screen that the activity starts, once it has started one (answers come in on other threads). */
fun started(from: Activity): Intent {
    var intent: Intent? = null
    await("a screen to start") { intent = intent ?: shadowOf(from).nextStartedActivity; intent != null }
    return intent!!
}

/** The launcher's screen, then each screen that the last one starts, with its intent, until one of the given class shows. */
fun <A : Activity> fromTheLauncherTo(target: Class<A>): A {
    var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    while (!target.isInstance(screen)) screen = started(screen).let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
    return target.cast(screen)!!
}
