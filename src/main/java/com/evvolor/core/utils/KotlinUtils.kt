/*
 * Top-level helpers for strings, LiveData, dates, preferences and numbers, most written as Kotlin
 * extensions. Many come in pairs, a plain function and an extension where one simply forwards to
 * the other, and @JvmName gives the pair distinct names for Java callers. The two telephony
 * helpers both read the SIM country through the context held by Core.instance. detectCountry also
 * writes its result into the UserEvvolor singleton.
 */
package com.evvolor.core.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.telephony.TelephonyManager
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt
import org.json.JSONObject

// Calendar.DAY_OF_WEEK -> ISO day of week (Monday = 1, Sunday = 7)
val isoDaysMap = mapOf( 1 to 7, 2 to 1, 3 to 2, 4 to 3, 5 to 4,6 to 5, 7 to 6)
// ISO day of week -> Calendar.DAY_OF_WEEK
val isoDaysMapInversion = mapOf( 7 to 1, 1 to 2, 2 to 3, 3 to 4, 4 to 5,5 to 6, 6 to 7)

fun CharSequence?.replacePlaceHolder(
    replacement: String,
    pattern: Regex? = null,
    onlyFirst :Boolean= false): String {
    // The default pattern lazily matches a bracketed run of at least one character. So "Hi [name],
    // [day]" with "Bob" becomes "Hi Bob, Bob", or "Hi Bob, [day]" when onlyFirst is set.
    var pattern_ = pattern ?: Regex("\\[.+?\\]")
    // A null receiver yields the replacement itself.
    if (this == null) return replacement
    return if(onlyFirst) pattern_.replaceFirst(this,replacement) else pattern_.replace(this,replacement)
}

fun replacePlaceHolder(string: CharSequence?, replacement: String): String = string.replacePlaceHolder(replacement)


// Maps a two-letter country code to its pair of regional indicator symbols
fun String.toFlagEmoji(): String {
    if (this.length != 2) return this
    // Each uppercase letter is offset from 'A' onto the regional indicator block. For example, 'I'
    // is 8 past 'A', so it maps to 0x1F1EE.
    val firstLetter = Character.codePointAt(this.toUpperCase(), 0) - 0x41 + 0x1F1E6;
    val secondLetter = Character.codePointAt(this.toUpperCase(), 1) - 0x41 + 0x1F1E6;
    var emoji = this
    // Only two letters produce the symbols; any other two-character string is returned unchanged.
    if(this[0].isLetter() && this[1].isLetter()){
        emoji = String(Character.toChars(firstLetter))  + String(Character.toChars(secondLetter));
    }
    return  emoji
}

// Weeks start on Sunday (7) for Israeli SIM cards and on Monday (1) otherwise
public fun detectCountry(): Int{
    val userEvvolor = UserEvvolor.getInstance()
    val tm: TelephonyManager =Core.instance.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // A null value falls through to the Monday branch.
    val countryCodeValue: String? = tm.getSimCountryIso()

    // Only the all-lowercase or all-uppercase spelling matches. Both user fields get the same
    // value that is returned.
    return if(countryCodeValue == "il" || countryCodeValue == "IL") {
        userEvvolor.countryZoneForStartWeek = 7
        userEvvolor.iso_start_date = 7
        7
    }
    else{
        userEvvolor.countryZoneForStartWeek = 1
        userEvvolor.iso_start_date = 1
        1
    }
}

public fun getCountryCode(): String {
    val tm: TelephonyManager =Core.instance.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val countryCodeValue: String? = tm.getSimCountryIso()
    var countries =  ArrayList<Country>()
    var jsonString =Utils.readFromAsset(Core.instance.context,"countryCodes.json")

    var listType = object : TypeToken<ArrayList<Country>>() {}.type
    // If parsing throws, countries stays empty and the loop below finds nothing.
    try {
        countries = Gson().fromJson(jsonString, listType)
    } catch (ex: Exception) {
        Log.e("error parsing", ex.toString())
    }
    // Returns the dial code of the first entry whose code equals the SIM country, ignoring case.
    countries.forEach{
        if(countryCodeValue.equals(it.code,true)){
            return it.dial_code
        }
    }
    return "1"
}

public fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    block: (T?, K?) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()
    // These flags are never reset. Nothing is emitted until both sources have delivered once;
    // after that, each emission from either side recomputes block from the current values of both.
    var answerA: Boolean =false
    var answerB: Boolean =false
    result.addSource(this) {
        answerA = true;
        if (answerB) {
            result.value = block(this.value, liveData.value)
        }
    }
    result.addSource(liveData) {
        answerB = true;
        if (answerA) {
            result.value = block(this.value, liveData.value)
        }
    }
    return result
}

@JvmName("combineLiveData") fun <T, K, R> combineWith(first: LiveData<T>, second: LiveData<K>, block: (T?, K?) -> R) = first.combineWith(second, block)

fun<T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    // The caller's observer is never registered itself. This wrapper forwards the first delivered
    // value, then removes itself, so later changes are not passed on.
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(t: T?) {
            observer.onChanged(t)
            removeObserver(this)
        }
    })
}

/**
 * Returns Unit when the action ran and null for false or null. This lets a caller chain ?: as an
 * else branch.
 */
public fun iflet(b: Boolean?, action: () -> Unit): Unit? {
    if(b == true) return action()
    return null
}

/**
 * Gives res only when b is exactly true; false and null both give null.
 */
public fun<T> iflet(b: Boolean?, res: T?): T?{
    if(b != true) return null
    return res
}

@JvmName("ifletOn")
public fun<T> Boolean?.iflet(res: T?): T? = iflet(this, res)

@JvmName("ifletDo")
public fun Boolean?.iflet(action: () -> Unit): Unit? = iflet(this, action)

public fun Date.getCalendar():Calendar {
    // Uses the default time zone, so the hour fields read below depend on device settings.
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar
}

@JvmName("calendarOf")
public fun getCalendar(date: Date): Calendar = date.getCalendar()

public fun Date.getHour():Int {
    val calendar = getCalendar()
    return calendar[Calendar.HOUR_OF_DAY]
}

/**
 * Only hour and minute are copied from time; seconds and milliseconds stay the receiver's. A
 * receiver at 09:15:42 with time 18:30 gives 18:30:42 on the receiver's day.
 */
public fun Date.withTime(time: Date): Date {
    val fromCalendar = time.getCalendar()
    val hourOfDay: Int = fromCalendar[Calendar.HOUR_OF_DAY]
    val minute: Int = fromCalendar[Calendar.MINUTE]

    val calendar = getCalendar()
    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
    calendar[Calendar.MINUTE] = minute
    return calendar.time
}

@JvmName("withTimeOf")
public fun withTime(date: Date, time: Date): Date = date.withTime(time)

fun SharedPreferences.Editor.putParcelable(key: String, parcelable: Parcelable) : SharedPreferences.Editor
        = this.putString(key, Gson().toJson(parcelable))

/**
 * Stored as a string set, so duplicates collapse and order is lost: [3, 1, 3] becomes the strings
 * "3" and "1".
 */
fun SharedPreferences.Editor.putIntArray(key: String, intArr: List<Int>) : SharedPreferences.Editor
            = this.apply { putStringSet(key, intArr.map{it.toString()}.toSet()) }

/**
 * Returns null when the key is absent. Every stored string must parse as an Int.
 */
fun SharedPreferences.getIntArray(key: String) : List<Int>?
        = this.getStringSet(key,null)?.map{it.toInt()}?.toList()

fun SharedPreferences.Editor.putAny(key: String, any: Any) : SharedPreferences.Editor
        = this.putString(key, Gson().toJson(any))


fun Float.roundString( decimals: Int = 1):String{
    var multiplier = 1.0f
    repeat(decimals) { multiplier *= 10 }
    // kotlin.math.round sends ties to the even integer. With one decimal, 2.25 becomes 22.5,
    // rounds to 22, and so gives 2.2.
    var rounded = kotlin.math.round(this * multiplier) / multiplier
    return when {
        // Whole results drop the fraction: 3.96 becomes 39.6, then 40, then "4" rather than "4.0".
        rounded % 1f == 0f -> rounded.roundToInt().toString()
        else -> rounded.toString() }
}
/**
 * Same rounding as roundString, but returns the number instead of text.
 */
fun Float.roundTo( decimals: Int = 1):Float{
    var multiplier = 1.0f
    repeat(decimals) { multiplier *= 10 }
    var rounded = kotlin.math.round(this * multiplier) / multiplier
    return when {
        rounded % 1f == 0f -> rounded.toInt().toFloat()
        else -> rounded }
}
@JvmName("roundStringOf")
fun roundString(f: Float, decimals: Int = 1): String = f.roundString(decimals)
@JvmName("roundToOf")
fun roundTo(f: Float, decimals: Int = 1): Float = f.roundTo(decimals)
fun Double.roundString( decimals: Int = 1):String{
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    var rounded = kotlin.math.round(this * multiplier) / multiplier
    return when {
        rounded % 1.0 == 0.0 -> rounded.roundToInt().toString()
        else -> rounded.toString() }
}

/**
 * Zero, negatives and null all map to null; positive values pass through.
 */
public fun GreaterThenZeroOr(integer: Int?): Int? {
    if ((integer  ?: 0) <= 0){
        return null
    }
    else{
        return integer
    }
}
public fun GreaterThenZeroOr(f: Float?): Float? {
    // The negated test also sends NaN to null, since NaN fails every comparison.
    if (!((f  ?: 0.0f) > 0.0f)){
        return null
    }
    else{
        return f
    }
}
@JvmName("greaterThenZeroOrInt")
fun Int?.GreaterThenZeroOr(): Int? = GreaterThenZeroOr(this)
@JvmName("greaterThenZeroOrFloat")
fun Float?.GreaterThenZeroOr(): Float? = GreaterThenZeroOr(this)
// Returns the value if it is greater than (or equal to, when inclusive) the bound, otherwise null
public fun GreaterThenOr(integer: Int?, than: Int, inclusive: Boolean = false): Int? {
    // A null input takes the bound's value, so null always ends as null. With than 5, input 5
    // gives null, or 5 when inclusive; 4 gives null either way; 6 gives 6.
    var value =  integer  ?: than
    if ((!inclusive || value < than) && value <= than){
        return null
    }
    else{
        return integer
    }
}

@JvmName("greaterThenOrOf")
fun Int?.GreaterThenOr(than: Int, inclusive: Boolean = false): Int? = GreaterThenOr(this, than, inclusive)

/**
 * JSONObject.optString returns an empty string for a missing key, so missing and empty values both
 * come back as null.
 */
fun JSONObject.optStringNotEmpty ( key: String) = optString(key).NotEmptyOr()
fun String.NotEmptyOr() = if (isEmpty()) null else this
