package com.evvolor.app.util

import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.SimpleDateFormatThreadSafe
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import java.security.SecureRandom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/** This class contains many functions that are used in various places in the app. */
object AppUtils {

    /** This function sets this View to be visible */
    fun View.show() {
        visibility = View.VISIBLE
    }

    /** This function sets this View to be gone */
    fun View.hide() {
        visibility = View.GONE
    }

    /** This function sets this View to be invisible */
    fun View.invisible() {
        visibility = View.INVISIBLE
    }

    /**
     * This generates a suffixed variations of a dictionary key
     * based on the number of versions available in the dictionary.
     * */
    //TODO: currently the suffix counter starts with 1
    // if you decide to start with 0 make sure you set all your entries
    // in the dictionary accordingly and with a matching count to #key+0 for the first variation.
    // Also need to change "+1" to just a "+"
    fun String.randomizeKey(): String {
        // The template appends the digit 0, e.g. "tip" becomes "tip0", the entry that holds the
        // number of variations.
        val countKey = "$this${0}"
        val count = Dictionary.get(countKey)

        if (Dictionary.isEmpty(count)) {
            return this
        }

        // A count that is not an integer returns the key unchanged.
        val maxCount = count.toIntOrNull()

        return if (maxCount != null) {
            // nextDouble is in [0, 1), so after truncation and +1 the suffix runs 1..maxCount. For
            // example, count "3" gives "tip1", "tip2" or "tip3".
            val randomSuffix = (SecureRandom().nextDouble() * maxCount).toInt() + 1
            this + randomSuffix
        } else {
            this
        }
    }

    /** Converts a server date string to a Date. */
    fun String.toDate(includeTime : Boolean = false): Date {

        val date: Date = Utils.convertServerStringToDate(this, includeTime)

        return date
    }

    /**
     * Converts a date from local time to UTC time.
     */
    fun Date.localToUTC(): Date {

        // java.time is used from API 26. Older devices adjust the millisecond value by the zone
        // offset.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            newDateToUTC(this)
        } else {
            legacyDateToUTC(this)
        }
    }

    /**
     * Converts a date from UTC time to local.
     */
    fun Date.UTCToLocal(): Date {

        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            newDateFromUTC(this)
        } else {
            legacyDateFromUTC(this)
        }
    }

    /** Modern version of converting a local date to UTC date*/
    @RequiresApi(Build.VERSION_CODES.O)
    private fun newDateToUTC(localTime: Date): Date {

        val local = localTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().atZone(ZoneId.systemDefault())
        // The UTC wall-clock time is re-read as system-zone time, moving the instant back by the
        // offset. In UTC+2, 14:00 becomes 12:00.
        val utc = local.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant()
        return Date.from(utc)
    }

    /** Legacy version of converting a local date to UTC date*/
    private fun legacyDateToUTC(localTime: Date): Date {

        // The offset is taken at the given instant, so daylight saving at that date applies.
        return Date(localTime.time - Calendar.getInstance().timeZone.getOffset(localTime.time))
    }

    /** Legacy version of converting UTC date to a local date*/
    private fun legacyDateFromUTC(localTime: Date): Date {

        // The offset is taken at the given instant, so daylight saving at that date applies.
        return Date(localTime.time + Calendar.getInstance().timeZone.getOffset(localTime.time))
    }

    /** Modern version of converting UTC date to a local date*/
    @RequiresApi(Build.VERSION_CODES.O)
    private fun newDateFromUTC(utc: Date): Date {

        val local = utc.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
        // The local wall-clock time is relabelled as UTC and then shown in the system zone. In
        // UTC+2, 12:00 becomes 14:00.
        val utcTime = ZonedDateTime.of(local, ZoneId.of("UTC"))

        // return the local date equivalent of the UTC date
        return Date.from(utcTime.toOffsetDateTime().atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant())
    }

    /**
     * Converts a time string to a Date.
     * Set [useFlexible] to true to also accept 12 hour time (e.g. 08:00 am).
     */
    fun String.toTime(useFlexible : Boolean = false) : Date? {

        return when {
            // && binds tighter than ||, so "pm" takes this branch whatever useFlexible is. "am"
            // takes it only when useFlexible is true.
            useFlexible && this.contains("am", ignoreCase = true) || this.contains("pm", ignoreCase = true) -> {

                try {
                    // The English locale keeps the AM/PM markers parseable whatever the device
                    // locale. A parse failure falls back to Utils.parseTime.
                    SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(this)
                } catch (e: ParseException) {
                    Utils.parseTime(this)
                }
            }
            else -> Utils.parseTime(this)
        }
    }

    /**
     * Converts a date to a server string.
     * Set [includeTime] to also include the time.
     * */
    fun Date.toServerString(includeTime : Boolean = false): String {

        val serverFormat: String = Utils.convertDateToServerString(this, includeTime)

        return serverFormat
    }

    /**
     * Converts a date to a string that can be used in the UI.
     * If [isHuman] is false, it will be formatted in MMM dd format - e.g. "Jan 01"
     * */
    fun Date.toPrettyString(isHuman : Boolean = true): String = if(isHuman) Utils.formatPrettyDate(this) else {

        try {
            // English month names give e.g. "Jan 05" on any device locale.
            SimpleDateFormatThreadSafe("MMM dd", Locale.ENGLISH).format(this)
        } catch (e: ParseException) {
            Utils.formatPrettyDate(this)
        }
    }

    /* Adds a specified amount of time to a date and returns the result.
     *   dateTimeComponentToAdd - pass in static field from Calendar class - e.g. Calendar.DATE
     *   timeComponentValueToAdd - the amount of time to add to the date */
    fun Date.add(dateTimeComponentToAdd: Int, timeComponentValueToAdd: Int): Date {
        val c = this.getCalendar()
        c.add(dateTimeComponentToAdd, timeComponentValueToAdd)
        return c.time
    }

    /* Subtracts a specified amount of time from a date and returns the result.
     *   dateTimeComponentToSubtract - pass in static field from Calendar class - e.g. Calendar.DATE
     *   timeComponentValueToSubtract- the amount of time to subtract from the date */
    fun Date.subtract(dateTimeComponentToSubtract: Int, timeComponentValueToSubtract: Int): Date {
        val c = this.getCalendar()
        // The value is negated, so a negative argument moves the date forward.
        c.add(dateTimeComponentToSubtract, -timeComponentValueToSubtract)
        return c.time
    }

    /**
     * Converts the time of a date to a string that can be sent to the server.
     * Optionally, you can set [is12HourTime] to choose between 12 and 24 hour time.
     * */
    fun Date.toServerTime(is12HourTime : Boolean? = null): String {

        // A null is12HourTime uses the single-argument Utils.timeFormat.
        var time = when {
            is12HourTime != null -> {
                Utils.timeFormat(this,  is12HourTime)
            }
            else -> {
                null
            }
        } ?: Utils.timeFormat(this)

        return time
    }

    fun CharSequence.splitToPair(
        delimiters: String,
        includeFilter: Boolean
    ): Pair<String, String> {
        // Keep only digits and delimiters when filtering
        val filtered = if (includeFilter) {
            // delimiters is placed inside a regex character class, so characters such as ], ^, -
            // or \ change its meaning. split treats it as one literal string. For example, "12:30
            // pm" with ":" gives ("12", "30").
            this.replace(Regex("[^0-9$delimiters]"), "")
        } else {
            this
        }
        val (first, second) = filtered.split(delimiters).let {
            // Missing parts become "", and parts after the second are dropped.
            val f = it.getOrNull(0) ?: ""
            val s = it.getOrNull(1) ?: ""

            f to s
        }

        return first to second
    }

    /**
     * Converts floating point number to string, dropping the fraction part if it is zero.
     *
     * Example:  `1.36 -> "1.36"`,
     * `1.3 -> "1.3"`,
     * `1.00 -> "1"`
     * */
    @JvmName("toReducedStringOf") fun Float?.toReducedString() = toReducedString(this)

    fun toReducedString(value: Float?): String =
        when {
            value != null -> {
                // Whole values drop the fraction, e.g. 3.0f gives "3" and 3.5f gives "3.5".
                if (value % 1 == 0f) {
                    value.toInt().toString()
                }
                else {
                    value.toString()
                }
            }
            else -> ""
        }

    @JvmName("formatNumberOf") fun Float.formatNumber(digits: Int = 1) = formatNumber(this, digits)

    fun formatNumber(number: Float, digits: Int = 1): String {
        return if (number % 1 == 0f) {
            number.toInt().toString()
        } else {
            // String.format uses the default locale, so the separator may be a comma. For example,
            // 2.345f with 1 digit gives "2.3".
            String.format("%.${digits}f", number)
        }
    }

    /**
     * Converts a number to a percentage string.
     *
     * Example::
     * `4.0f -> "4"`,
     * `1.0142857f -> "1"`,
     * `1.36f -> "1.4"`,
     * `null -> ""`,
     * `0.0f -> "0"`.
     * */
    fun formatToPercent(value: Float?): String {
        return when {
            value == null -> ""
            value == 0f -> "0"
            else -> {
                // Rounded to one decimal, then trailing zeros and dot are trimmed: 4.0f gives
                // "4.0" then "4", and 1.36f gives "1.4".
                String.format("%.1f", value).trimEnd('0').trimEnd('.', ',')
            }
        }
    }

    /**
     * Extracts a 6-digit code from the given message string.
     * @param message: The input string from which the 6-digit code needs to be extracted.
     * @return The extracted 6-digit code as a string, or null if no code is found.
     */
    fun extractSixDigitCode(message: String): String? {
        // Word boundaries reject digits inside longer runs, e.g. "1234567" has no match. Only the
        // first match is returned.
        val result = Regex("\\b\\d{6}\\b").find(message)
        return result?.value
    }

    /**
     * Function to check which app is running
     * */
    fun isAppType(flavor: String) = "mfs" == flavor

    /**
     * Checks if a single response is successful.
     */
    fun isResponseSuccessful(json: JSONObject?) =
        json != null && (!json.has("error") && !json.has("evvolor_error") || json.has("success"))

    /**
     * Success also requires non-null data.
     */
    fun <T> Resource<out T>.isSuccessful() = status == Status.SUCCESS && data != null

    fun <T : Any> Resource<out T>.isFailed() = status == Status.ERROR

    /**
     * Guard a field in the JSON response and only proceed with a specific action if it exists.
     */
    fun guardField(json: JSONObject?, key: String, action: (String) -> Unit): Unit? {
        return if (json != null && json.has(key)) {
            // The value is passed as its toString. A JSON null arrives as "null". The result is
            // null when the key is absent.
            action(json.get(key).toString())
        } else {
            null
        }
    }

    fun ViewGroup.setEnabledAll(enabled: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ViewGroup) {
                // The receiver itself is not changed, only its descendants.
                child.setEnabledAll(enabled)  // Recursively apply to child ViewGroups
            }
            child.isEnabled = enabled
        }
    }

    /**
     * Capitalize the first letter of the given string.
     */
    @JvmName("capitalizeFirstLetterOf") fun String?.capitalizeFirstLetter() = capitalizeFirstLetter(this)

    fun capitalizeFirstLetter(text: String?): String? {

        if (text == null || text.isEmpty()) {
            return text
        }
        // uppercaseChar maps the single character without using the locale.
        return text[0].uppercaseChar() + text.substring(1)
    }
    /**
     * Underlines the text of this [DictionaryTextView].
     */
    fun DictionaryTextView.underline() {

        let {

            val content = SpannableString(it.text)
            // The span covers the whole current text. Text set later is not underlined.
            content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = content
        }
    }

    // The same helpers in the static form that many callers use: AppUtils.hide(view), AppUtils.toDate(text) ...
    @JvmName("showView") fun show(view: View) = view.show()
    @JvmName("hideView") fun hide(view: View) = view.hide()
    @JvmName("invisibleView") fun invisible(view: View) = view.invisible()
    @JvmName("randomizeKeyOf") fun randomizeKey(key: String) = key.randomizeKey()
    @JvmName("toDateOf") fun toDate(text: String, includeTime: Boolean = false) = text.toDate(includeTime)
    @JvmName("localToUTCOf") fun localToUTC(date: Date) = date.localToUTC()
    @JvmName("UTCToLocalOf") fun UTCToLocal(date: Date) = date.UTCToLocal()
    @JvmName("toTimeOf") fun toTime(text: String, useFlexible: Boolean = false) = text.toTime(useFlexible)
    @JvmName("toServerStringOf") fun toServerString(date: Date, includeTime: Boolean = false) = date.toServerString(includeTime)
    @JvmName("toPrettyStringOf") fun toPrettyString(date: Date, isHuman: Boolean = true) = date.toPrettyString(isHuman)
    @JvmName("addTo") fun add(date: Date, component: Int, value: Int) = date.add(component, value)
    @JvmName("subtractFrom") fun subtract(date: Date, component: Int, value: Int) = date.subtract(component, value)
    @JvmName("toServerTimeOf") fun toServerTime(date: Date, is12HourTime: Boolean? = null) = date.toServerTime(is12HourTime)
    @JvmName("isSuccessfulResource") fun <T> isSuccessful(resource: Resource<out T>) = resource.isSuccessful()
    @JvmName("isFailedResource") fun <T : Any> isFailed(resource: Resource<out T>) = resource.isFailed()
    @JvmName("setEnabledAllOf") fun setEnabledAll(group: ViewGroup, enabled: Boolean) = group.setEnabledAll(enabled)
    @JvmName("underlineOf") fun underline(view: DictionaryTextView) = view.underline()
}
