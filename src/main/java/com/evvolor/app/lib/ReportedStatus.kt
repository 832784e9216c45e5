/*
 * Lists the task report states, each with an optional dictionary text, a color and an icon. The
 * texts are read from Dictionary once, when the enum is first initialized, and every constant uses
 * R.color.valid.
 */
package com.evvolor.app.lib

import androidx.annotation.DrawableRes
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.Dictionary

enum class ReportedStatus(val text: String? = null, val textColor: Int, @DrawableRes val iconRes: Int) {
    none(null, R.color.valid, R.drawable.ic_report_status_future),
    taken(Dictionary.get("Taken_label"), R.color.valid, R.drawable.ic_report_status_taken),
    skipped(Dictionary.get("Skipped_label"), R.color.valid, R.drawable.ic_report_status_skipped),
    missed(Dictionary.get("Task_status_missed"), R.color.valid, R.drawable.ic_report_status_missed),
    current(null, R.color.valid, R.drawable.ic_report_status_current),
    future(Dictionary.get("Future_label"), R.color.valid, R.drawable.ic_report_status_current);

    /**
     * True only for taken and skipped.
     */
    val isReported: Boolean get() = (this == taken || this == skipped)
}
