/*
 * Holds the current password text and checks it against the regex rules. Each check rereads
 * password, so its result follows the latest assignment.
 */
package com.evvolor.app.onboarding.passwordValidator

import java.util.regex.Pattern

class PasswordValidation {
    var password: String = ""

    /**
     * Pattern.matches needs the whole string to match, so "abc12345" passes every check, while
     * "abc1234" fails only validationLength.
     */
    fun isValid(): Boolean = meetsRequirements() && PasswordRegexes.PASSWORD.matcher(password).matches()

    fun meetsRequirements() = validationContainsCharacter() && validationContainsNumber() && validationLength()

    fun validationContainsCharacter(): Boolean = Pattern.matches(PasswordRegexes.ONE_CHARACTER, password)

    fun validationContainsNumber(): Boolean = Pattern.matches(PasswordRegexes.ONE_NUMBER, password)

    fun validationLength(): Boolean = Pattern.matches(PasswordRegexes.LENGTH, password)
}
