/*
 * Runs when a log upload finishes: a failure goes to Crashlytics as an exception with its message,
 * and logoutInner(false) then runs whether or not sending succeeded.
 */
package com.evvolor.app.settings

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

internal class SendLogResultCallback(
    private val logoutManager: LogoutManager
) : Function2<Boolean, String?, Unit> {
    override fun invoke(isSuccess: Boolean, failureMessage: String?) {
        if (!isSuccess) {
            Firebase.crashlytics.recordException(Exception("Failed to send log: $failureMessage"))
        }
        logoutManager.logoutInner(false)
    }
}
