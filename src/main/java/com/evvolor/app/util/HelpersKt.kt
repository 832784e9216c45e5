/*
 * Provides small helpers for converting between dp and pixels using the system display density,
 * rounding up to a multiple, splitting a time string into hour and minute, and joining a user's
 * country code and phone for the server.
 */
package com.evvolor.app.util

import android.content.res.Resources

import com.evvolor.app.util.AppUtils.splitToPair
import com.evvolor.core.UserEvvolor

fun dp(dps: Int): Int {
    val pixels = dps * Resources.getSystem().displayMetrics.density
    return (pixels).toInt()
}

fun dpToInt(px: Int): Int {
    val dp = px / Resources.getSystem().displayMetrics.density
    return dp.toInt()
}

/**
 * A value that is not a multiple goes to the next multiple, so roundUp(17, 5) gives 15 + 5 = 20.
 */
fun roundUp(value: Int, roundVal: Int): Int {
    return if (value % roundVal != 0) {
        value / roundVal * roundVal + roundVal
    } else value
}

fun String.splitTime(): Pair<Int, Int> {
    val pairResult: Pair<String, String> = this.splitToPair(":", true)
    val hourInt: Int = (pairResult?.first?.toIntOrNull() ?: 0)
    val minutesInt: Int = (pairResult?.second?.toIntOrNull() ?: 0)
    return Pair((hourInt + if (this.contains("PM", true) && hourInt < 12) 12 else 0), minutesInt)
}


// Return the phone in the necessary format to send in serviceUser
fun UserEvvolor.getServerPhone(): String? {
    return if (countryPhoneUser.isNullOrEmpty() || phoneUser.isNullOrEmpty()) {
        null
    } else {
        "${countryPhoneUser}-${phoneUser}"
    }
}
