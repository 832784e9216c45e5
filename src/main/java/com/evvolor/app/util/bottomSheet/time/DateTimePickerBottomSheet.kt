/*
 * Shows a date-and-time picker in a bottom sheet and reports the chosen moment through callbacks.
 * The picker is seeded from time, datesList and start when the view is created. The cancel and
 * back buttons are shown only when their flags are set, and they only call their optional
 * callbacks without closing the sheet. Confirm reads the picker when tapped, passes a non-null
 * Calendar to selected, and then dismisses the sheet.
 */
package com.evvolor.app.util.bottomSheet.time

import android.os.Bundle
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R as AppR
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.view.DateTimePicker
import com.evvolor.core.dictionary.DictionaryButton

import java.util.Calendar
import java.util.Date

import evvolor.com.widgets.EvvolorImageView

class DateTimePickerBottomSheet(
    private val displayCancelButton: Boolean,
    private val datesList: List<Date>,
    private val time: String,
    private val start: Int?,
    private val isBackButton: Boolean,
    private val backAction: (() -> Unit)?,
    private val cancelled: (() -> Unit)?,
    private val selected: (Calendar) -> Unit
) : BaseBottomSheet(R.layout.bottom_sheet_date_time_picker) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The picker must be seeded here, before any confirm tap, because confirm reads whatever
        // value it currently holds.
        view.findViewById<DateTimePicker>(AppR.id.picker).initData(time, datesList, start)
        view.findViewById<DictionaryButton>(AppR.id.cancelBtn).apply {
            visibility = if (displayCancelButton) View.VISIBLE else View.GONE
            // A null cancelled callback makes this button do nothing, and the sheet stays open
            // either way.
            setOnClickListener { cancelled?.invoke() }
        }
        view.findViewById<EvvolorImageView>(AppR.id.topBackBtn).apply {
            visibility = if (isBackButton) View.VISIBLE else View.GONE
            setOnClickListener { backAction?.invoke() }
        }
        view.findViewById<DictionaryButton>(AppR.id.confirmBtn).setOnClickListener {
            // The picker is looked up again from requireView at click time rather than captured,
            // so the value read is the one current at the tap.
            val pickerValue = requireView().findViewById<DateTimePicker>(AppR.id.picker).getValue()
            // When the picker has no value, nothing is reported and the sheet stays open for
            // another attempt.
            if (pickerValue != null) {
                selected.invoke(pickerValue)
                this@DateTimePickerBottomSheet.dismiss()
            }
        }
    }
}
