/*
 * Lists why a deep link can be rejected, each with a readable reason text.
 */
package com.evvolor.app.deeplink.model

enum class FailureReason(val reason: String) {
    /**
     * Reason strings contain typographic apostrophes, so comparing them against text typed with
     * straight quotes will not match.
     */
    UNSUPPORTED_TYPE("The app’s version does not support the received destination"),
    UNSUPPORTED_ACTION("The app’s version does not support the received action"),
    UNSUPPORTED_SCREEN("The app’s version does not support the received screen"),
    UNSUPPORTED_ID("The destination is not available for the user (the specific content id)"),
    UNSUPPORTED_OF("The destination has an open feature that is not enabled for the access code"),
    UNSUPPORTED_LOGGED_OUT("The app was not logged in")
}
