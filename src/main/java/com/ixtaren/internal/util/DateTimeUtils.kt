/*
 * Decides whether an exponential retry wait has passed, and formats the current time.
 */
package com.ixtaren.internal.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateTimeUtils {
    /**
     * One minute, the initial wait used by the three-argument overload.
     */
    private val DEFAULT_INITIAL_BACKOFF = TimeUnit.MINUTES.toMillis(1)

    /**
     * The wait doubles with each retry: retry n waits initialBackoffMillis * 2^(n-1) after the
     * first failure's submitTime.
     */
    @JvmStatic
    fun hasNowPassedExponentialBackoff(now: Long, submitTime: Long, retries: Int, initialBackoffMillis: Long): Boolean {
        // The exponent is clamped to 0..20, so retries of 0 or below wait the initial amount and
        // the wait stops growing after retry 21. Example: 1 minute and 3 retries gives 4 minutes.
        val wait = initialBackoffMillis shl (retries - 1).coerceIn(0, 20)
        return now >= submitTime + wait
    }

    fun hasNowPassedExponentialBackoff(now: Long, submitTime: Long, retries: Int): Boolean =
        hasNowPassedExponentialBackoff(now, submitTime, retries, DEFAULT_INITIAL_BACKOFF)

    /**
     * Uses the US locale so the text does not vary with the device language.
     */
    @JvmStatic
    fun getNowStringInFormat(format: String): String = SimpleDateFormat(format, Locale.US).format(Date())
}
