package com.bellato.smsconfirmationview.smsretriever

/**
 * Finds the first run of exactly [length] digits. Digit boundaries are not checked, so "code
 * 1234567" with length 6 gives "123456".
 */
object SmsParser {

    /**
     * Search for one-time code within given [message] with length = [length].
     */
    fun parseOneTimeCode(message: String, length: Int): String? =
        "\\d{$length}".toRegex()
            .find(message)
            ?.value
}
