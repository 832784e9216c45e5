package com.evvolor.app.util.error

import com.abbott.adc.freestyle.mfs.us.R

/**
 * What an error row shows: Loading has no icon or text; the errors show their badge and dictionary text.
 */
enum class ErrorType(val icon: Int?, val textKey: String?) {
    Loading(null, null),
    GeneralError(R.drawable.badge_general_error, "General_error_text"),
    NoInternetError(R.drawable.badge_connection_error, "Connection_error_text")
}
