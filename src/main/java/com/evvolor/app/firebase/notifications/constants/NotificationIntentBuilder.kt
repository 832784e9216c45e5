/*
 * Supplies the default tap intent for notification types. It opens the splash screen as a new,
 * single-top task and copies the id, interaction id, token, type, nested extra bundle and url from
 * the notification bundle into intent extras. Types that need a different destination override
 * this method.
 */
package com.evvolor.app.firebase.notifications.constants

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evvolor.app.SplashActivity

interface NotificationIntentBuilder {
    fun buildIntent(context: Context, bundle: Bundle): Intent {
        val intent = Intent(
            context.applicationContext,
            SplashActivity::class.java
        )
        val flags = intent.flags.or(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        intent.flags = flags
        intent.putExtra("id", bundle.getInt("id"))
        // A missing interaction_id becomes -1, while a missing id becomes 0 through getInt's
        // default.
        intent.putExtra("interaction_id", bundle.getInt("interaction_id", -1))
        intent.putExtra("token", bundle.getString("token"))
        intent.putExtra(
            "notification_type",
            bundle.getSerializable("notification_type")
        )
        intent.putExtra(
            "additional_functionality",
            bundle.getBundle("additional_functionality")
        )
        intent.putExtra("url", bundle.getString("url"))
        return intent
    }
}
