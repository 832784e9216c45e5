/*
 * Each verification method carries three strings: a subtitle, an error and a disclaimer.
 */
package com.evvolor.app.presentation.login.verification.model

enum class VerificationMethod(val subtitle: String, val error: String, val disclaimer: String) {
    Email("Login_email_code", "Login_email_error","Code_email_spam"),
    Phone("Login_phone_code", "Login_phone_error","Code_phone_spam")
}
