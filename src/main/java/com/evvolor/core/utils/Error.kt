package com.evvolor.core.utils

import com.evvolor.core.dictionary.Dictionary

/**
 * Texts for the server's error codes, read from the Dictionary when made. The caller fills their
 * [Error_code] and [app_name] placeholders.
 */
class Error {
    val hasCodeError: Map<Int, String> = mapOf(
        7007 to Dictionary.get("Error_general_technical"),
        7008 to Dictionary.get("Error_general_technical")
    )
}
