/*
 * Shows a bottom sheet with a time picker and hands the chosen time to selectListener when confirm
 * is tapped. onViewCreated seeds the picker from startTime, or from now when it is null, follows
 * the device's 12- or 24-hour setting, and wires the title, cancel and confirm buttons. getTime
 * reads the picker back at tap time, so the Date takes only hour and minute from the picker.
 */
package com.evvolor.app.util.bottomSheet.fragments

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.presentation.common.view.EvvolorTimePicker
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import java.util.Calendar
import java.util.Date
import evvolor.com.widgets.EvvolorButton
import evvolor.com.widgets.segment.SegmentVersion

@StabilityInferred(parameters = 0)
class TimePickerFragment(
        private val startTime: Date?,
        override val titleKey: String = "Time_label",
        private val cancelAction: (() -> Unit)? = null,
        private val selectListener: ((Date) -> Unit),
) : BaseBottomSheetFragment(com.abbott.adc.freestyle.mfs.us.R.layout.bottom_sheet_fragment_time_picker)  {

    override val bottomSheetName: String
        get() = "update time"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cal = Calendar.getInstance()
        startTime?.let { t -> cal.time = t }
        // initPicker takes the minute before the hour, so for a startTime at 14:05 it receives 5
        // and then 14.
        requireView().findViewById<EvvolorTimePicker>(R.id.timePickerList).initPicker(cal.get(Calendar.MINUTE), cal.get(Calendar.HOUR_OF_DAY),"update time",  (parentFragment as? AnalyticsBaseBottomSheet)?.getSegmentTag())
        requireView().findViewById<EvvolorTimePicker>(R.id.timePickerList).setIs24HourView(DateFormat.is24HourFormat(Core.instance.context))
        requireView().findViewById<DictionaryTextView>(R.id.titleText).apply {
            setTextKey(titleKey)
        }
        // The cancel button is shown only when a cancelAction is passed. Closing the sheet is left
        // to that action.
        cancelAction?.let { action ->
            requireView().findViewById<DictionaryButton>(R.id.cancelBtn).apply {
                AppUtils.show(this)
                setOnClickListener { action() }
            }
        } ?: run {
            AppUtils.hide(requireView().findViewById<DictionaryButton>(R.id.cancelBtn))
        }
        requireView().findViewById<EvvolorButton>(R.id.confirmBtn).apply {
            segmentTag = (parentFragment as? AnalyticsBaseBottomSheet)?.getSegmentTag()
            segmentName = "update time"
            segmentVersion = SegmentVersion.VERSION2
            // getTime runs on each tap, so the listener gets whatever the picker shows at that
            // moment. The sheet is not dismissed here.
            setOnClickListener { selectListener(getTime()) }
        }
    }

    /**
     * Builds the result on the current day from Calendar.getInstance(), not on startTime's date.
     * Picking 09:30 gives today at 09:30, with the current seconds and milliseconds kept.
     */
    private fun getTime(): Date {
        val cal = Calendar.getInstance()
        val timePicker = requireView().findViewById<EvvolorTimePicker>(R.id.timePickerList)
        timePicker?.let { t -> cal.set(Calendar.HOUR_OF_DAY, t.hour) }
        timePicker?.let { t -> cal.set(Calendar.MINUTE, t.minute) }
        return cal.time
    }

}
