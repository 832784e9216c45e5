package com.evvolor.auth.login

/**
 * A password login posted to a path of the caller's choosing.
 */
internal class ExternalLoginRequest(user: String, password: String, private val url: String) : LoginRequest(user, password) {
    override val path: String
        get() = url
}
