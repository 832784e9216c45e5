package com.evvolor.app.util

import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// Check if a string is not null and not empty
fun String?.notNullOrEmpty(): String? = if (this.isNullOrEmpty() || this == "null") null else this

//  Check if a list is not null and not empty
fun <R> List<R>?.notNullOrEmpty(): List<R>? = if (this.isNullOrEmpty()) null else this

/**
 * true gives VISIBLE. false and null give GONE, or INVISIBLE when forceInvisible is set.
 */
fun Boolean?.toVisibility(forceInvisible: Boolean = false): Int {
    return when (this) {
        true -> View.VISIBLE
        else -> if (forceInvisible) View.INVISIBLE else View.GONE
    }
}

fun <T : RecyclerView.ViewHolder> T.listen(event: (position: Int, type: Int) -> Unit): T {
    itemView.setOnClickListener {
        // The position is read at click time, so it follows later moves. It can be
        // RecyclerView.NO_POSITION.
        event.invoke(adapterPosition, itemViewType)
    }
    return this
}

/**
 * Re-posts the current value so that the observers get notified again.
 */
fun <T> MutableLiveData<T>.update() = this.postValue(this.value)

/**
 * Splits the number into its integer part and its decimal digits as ints,
 * e.g. 200.5f gives 200 and 5. floatPoint is the maximum number of decimal digits kept.
 */
fun Float.parseParts(floatPoint: Int = 1): Pair<Int, Int> {
    return try {
        // US symbols keep the separator as ".", which the split needs. The "0.0" pattern always
        // leaves a fraction part, so 200f gives "200.0", which gives (200, 0).
        val formatter: DecimalFormat = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US)).apply {
            maximumFractionDigits = floatPoint
        }
        val numberStringReplaced: String = formatter.format(this)
        val parts: List<String> = numberStringReplaced.split(".")
        Pair(parts[0].toInt(), parts[1].toInt())
    } catch (e: Exception) {
        Firebase.crashlytics.recordException(e)
        // Truncates, and keeps only the first decimal digit whatever floatPoint is.
        Pair(this.toInt(), (this * 10).toInt() % 10)
    }
}

/**
 * Formats the value and always uses a dot as the decimal separator.
 */
fun DecimalFormat.safeFormat(obj: Any): String {
    // Every comma becomes a dot, grouping commas included. For example, "1,234.5" becomes
    // "1.234.5".
    return this.format(obj).replace(",", ".")
}
