/*
 * Defines the password rules as regexes: separate digit, letter and length checks, plus one
 * compiled pattern that combines all three.
 */
package com.evvolor.app.onboarding.passwordValidator

import java.util.regex.Pattern

class PasswordRegexes {
    companion object {
        val ONE_NUMBER = ".*[0-9].*"
        val ONE_CHARACTER = ".*[A-Za-z].*"
        val LENGTH = "(?:(?![ ])[a-zA-Z0-9!$#@_%-]){8,20}$"

        val PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])(?:(?![ ])[a-zA-Z0-9!$#@_%-]){8,20}$", Pattern.CASE_INSENSITIVE)
    }
}
