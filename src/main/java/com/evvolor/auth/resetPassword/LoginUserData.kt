package com.evvolor.auth.resetPassword

import java.io.Serializable

/**
 * The credentials of a reset password, passed to the login screen so it logs in with them.
 */
data class LoginUserData(val username: String, val password: String) : Serializable
