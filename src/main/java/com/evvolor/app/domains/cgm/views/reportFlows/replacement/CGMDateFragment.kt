/*
 * Bottom sheet step where the user picks a date for the item being edited in a
 * SensorsReminderViewModel shared with the parent fragment. Each time currentItem emits, the sheet
 * rebinds its title and subtitle keys from the item type's key prefix. It also seeds the date
 * picker with the item's date and limits the range to between now and one year ahead. Confirming
 * writes the picked date back in server string form and then asks the view model to advance to the
 * next stage.
 */
package com.evvolor.app.domains.cgm.views.reportFlows.replacement

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.domains.cgm.models.keyPrefix
import com.evvolor.app.domains.cgm.sensorTag
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.presentation.common.view.EvvolorDatePicker
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.getCalendar
import evvolor.com.widgets.EvvolorImageView
import evvolor.com.widgets.segment.SegmentVersion
import java.util.Calendar
import java.util.Date

class CGMDateFragment : BaseBottomSheetFragment(com.abbott.adc.freestyle.mfs.us.R.layout.bottom_sheet_date_new_style) {
    /**
     * Scoped to the parent fragment so this sheet shares state with the other flow steps. Because
     * of the !!, the fragment must be a child of another fragment, or the first access throws.
     */
    private val viewModel by lazy {
        ViewModelProvider(parentFragment!!)[SensorsReminderViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<EvvolorImageView>(R.id.close).hide()

        // Tied to viewLifecycleOwner, so the views are rebound on every emission while the view
        // exists. The observer is dropped when the view is destroyed.
        viewModel.currentItem.observe(viewLifecycleOwner) { item ->
            val prefix = item.type.keyPrefix

            val title = "${prefix}_Select_date"
            requireView().findViewById<DictionaryTextView>(R.id.titleTV)
                .setTextKey(title)
            requireView().findViewById<DictionaryTextView>(R.id.titleTV).show()

            // Subheading
            requireView().findViewById<DictionaryTextView>(R.id.subtitleTV).setTextKey("${prefix}_subheading")
            requireView().findViewById<DictionaryTextView>(R.id.subtitleTV).show()

            // Actions
            requireView().findViewById<DictionaryButton>(R.id.cancelBtn)?.hide()

            val itemDate = item.date.toDate()
            val cal = itemDate.getCalendar()
            val selectedYear = cal[Calendar.YEAR]
            // Calendar.MONTH is zero-based, so a March date yields 2, and the month is passed to
            // initPicker in that form.
            val selectedMonth = cal[Calendar.MONTH]
            val selectedDay = cal[Calendar.DAY_OF_MONTH]
            val datePicker = requireView().findViewById<EvvolorDatePicker>(R.id.datePicker)
            datePicker.initPicker(
                selectedDay,
                selectedMonth,
                selectedYear,
                title,
                sensorTag
            )

            // The maximum is one year from the moment this emission is handled. The minimum below
            // is the current time, so past dates cannot be picked.
            val maxCal = Date().getCalendar().apply {
                add(Calendar.YEAR, 1)
            }
            val maxDate: Date = maxCal.time
            requireView().findViewById<EvvolorDatePicker>(R.id.datePicker)?.maxDate = maxDate.time
            requireView().findViewById<EvvolorDatePicker>(R.id.datePicker)?.minDate = Date().time

            requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
                val key = if (viewModel.isSingleTask) "Done_button" else "Next_button"
                setTextKey(key)
                segmentVersion = SegmentVersion.VERSION2
                segmentTag = sensorTag
                setOnClickListener {
                    val date = requireView().findViewById<EvvolorDatePicker>(R.id.datePicker).getDate()
                    // If the picker returns no date, the stored date stays as it was, but the flow
                    // still advances.
                    date?.let { viewModel.setDate(it.toServerString()) }
                    viewModel.goToNextStage()
                }
            }
        }
    }

    override fun getScreenName(): String =
        "CGM replacement time"
}
