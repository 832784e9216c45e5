/*
 * Shows a bottom sheet where the user picks a date and passes the result to a callback. The
 * constructor arguments set the optional icon, title, subtitle, button labels and visibility, the
 * allowed range, and whether the day column is shown. After onCreateView inflates the layout,
 * onViewCreated applies these settings one after another. Confirm passes the date built by
 * getDate, while cancel and close pass null, and the sheet then dismisses. The sheet name and tag
 * feed both the base sheet's analytics and the picker's change reporting.
 */
package com.evvolor.app.util

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.bottom_sheet_date_new_style.*

import evvolor.com.widgets.segment.SegmentVersion

class DateBottomSheetNewStyleFragment(
    private val defaultDate: Calendar,
    private val min: Calendar?,
    private val max: Calendar?,
    private val includeDays: Boolean,
    @DrawableRes private val icon: Int?,
    private val titleKey: String?,
    private val subtitleKey: String?,
    private val displayConfirmButton: Boolean,
    private val confirmTextKey: String?,
    private val displayCancelButton: Boolean,
    private val cancelTextKey: String?,
    private val _segmentTag: ArrayList<String>?,
    private val _bottomSheetName: String?,
    private val selected: ((Date?) -> Unit)?) : AnalyticsBaseBottomSheet() {

    // The platform re-creates the sheet through this constructor, without the caller's callback.
    constructor() : this(Calendar.getInstance(), null, null, true, null, null, null, true, null, true, null, null, null, null)

    /**
     * The layout is inflated without being attached, because the fragment machinery attaches the
     * returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_date_new_style, container, false)
    }

    /**
     * The base sheet reads this tag and the name below for its analytics reporting.
     */
    override fun getSegmentTag(): ArrayList<String>? = _segmentTag

    override val bottomSheetName: String? = _bottomSheetName

    /**
     * The calendar starts from the current moment and only the date fields are replaced, so the
     * result keeps the time of day at which confirm was tapped instead of midnight.
     */
    private fun getDate(): Date {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, datePicker.year)
        cal.set(Calendar.MONTH, datePicker.month)
        cal.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
        return cal.time
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A re-created sheet has no one to hand the date to, so it closes.
        val selected = selected ?: return dismissAllowingStateLoss()
        // Show-Hide confirm button and cancel button
        if (!displayConfirmButton) confirmBtn.hide()
        if (!displayCancelButton) cancelBtn.hide()
        // Icon
        icon?.let {
            iconImg.setImageResource(it)
            iconImg.show()
        }
        // Title
        titleKey?.let {
            titleTV.setTextKey(it)
            titleTV.show()
        }
        // Subtitle key
        subtitleKey?.let {
            subtitleTV.setTextKey(it)
            subtitleTV.show()
        }
        // Confirm button text and cancel button text
        confirmTextKey?.let { confirmBtn.setTextKey(it) }
        cancelTextKey?.let { cancelBtn.setTextKey(it) }
        // Init picker
        datePicker.initPicker(
            defaultDate.get(Calendar.DAY_OF_MONTH),
            defaultDate.get(Calendar.MONTH),
            defaultDate.get(Calendar.YEAR),
            bottomSheetName,
            getSegmentTag(),
            { _, _, _, _ ->
                Segment.reportDropdownAltered("date")
            }
        )
        // The day column is an internal platform view, so it is looked up by its system id name;
        // getIdentifier returns 0 when no such id exists, and then the day column stays visible.
        if (!includeDays) {
            val daySpinnerId: Int = Resources.getSystem().getIdentifier("day", "id", "android")
            if (daySpinnerId != 0) {
                val daySpinner: View = datePicker.findViewById(daySpinnerId)
                daySpinner.hide()
            }
        }
        // The limits are applied after initPicker, as epoch milliseconds taken from the given
        // calendars; a null bound leaves the picker's default in place.
        max?.let {
            datePicker?.maxDate = max.timeInMillis
        }
        min?.let {
            datePicker?.minDate = min.timeInMillis
        }
        // The analytics name, version and tag are attached to confirm only when a sheet name was
        // given, but the click handler is set either way.
        confirmBtn?.let { confirmBtn ->
            bottomSheetName?.let { sheetName ->
                confirmBtn.segmentName = sheetName
                confirmBtn.segmentVersion = SegmentVersion.VERSION2
                confirmBtn.segmentTag = getSegmentTag()
            }
            // The callback is invoked before the dismiss call.
            confirmBtn.setOnClickListener {
                selected(getDate())
                dismiss(false)
            }
        }
        // Cancel reports null in the same way the close icon below does, so the caller cannot tell
        // the two apart.
        cancelBtn?.let { cancelBtn ->
            cancelBtn.setOnClickListener {
                selected(null)
                dismiss(false)
            }
        }
        close.setOnClickListener {
            selected(null)
            dismiss()
        }
    }
}
