/*
 * A bottom sheet that lets the user pick a date from their registration date up to now, and passes
 * it to selectListener when confirmed. The picker opens on startDate, or on today when startDate
 * is null. Analytics tags come from the parent sheet when it is an AnalyticsBaseBottomSheet. The
 * cancel button is shown and wired only when cancelAction is given.
 */
package com.evvolor.app.util.bottomSheet.fragments

import android.os.Bundle
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.bottom_sheet_fragment_date_picker.*

import evvolor.com.widgets.segment.SegmentVersion

class DatePickerFragment(
    private val startDate: Date?,
    override val titleKey: String = "Date_label",
    private val cancelAction: (() -> Unit)? = null,
    private val selectListener: (date: Date) -> Unit
) : BaseBottomSheetFragment(R.layout.bottom_sheet_fragment_date_picker) {

    /**
     * This yields null when the parent is not an analytics sheet, so the tags are then left out.
     */
    override fun getSegmentTag(): ArrayList<String>? {
        return (parentFragment as? AnalyticsBaseBottomSheet)?.getSegmentTag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val calendar = Calendar.getInstance()
        if (startDate != null) calendar.time = startDate
        datePicker.initPicker(
            year = calendar.get(Calendar.YEAR),
            monthOfYear = calendar.get(Calendar.MONTH),
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH),
            segmentName = bottomSheetName,
            segmentTags = getSegmentTag()
        )
        // The upper bound is the current moment, so future days cannot be picked; the lower bound
        // comes from the registration date.
        datePicker?.maxDate = Calendar.getInstance().timeInMillis
        datePicker?.minDate = minDate
        titleText.setTextKey(titleKey)
        if (cancelAction != null) {
            with(AppUtils) { cancelBtn.show() }
            cancelBtn.setOnClickListener { cancelAction() }
        } else {
            with(AppUtils) { cancelBtn.hide() }
        }
        confirmBtn.apply {
            segmentTag = getSegmentTag()
            segmentName = "update date"
            segmentVersion = SegmentVersion.VERSION2
            setOnClickListener { selectListener(date) }
        }
    }

    private val date: Date
        get() {
            // The fresh Calendar keeps the current time of day, and only year, month and day are
            // replaced from the picker.
            val calendar = Calendar.getInstance()
            calendar.set(
                datePicker.year,
                datePicker.month,
                datePicker.dayOfMonth
            )
            return calendar.time
        }

    private val minDate: Long
        get() {
            // The registration date is read from the user again on every access, so the bound
            // follows the current user data.
            val date = with(AppUtils) { UserEvvolor.getInstance().dateRegisDate.toDate() }
            return date.time
        }

    override val bottomSheetName: String
        get() = "update date"
}
