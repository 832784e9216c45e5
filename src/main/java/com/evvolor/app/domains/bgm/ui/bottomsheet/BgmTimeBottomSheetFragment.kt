/*
 * Lets the user pick the time of a blood glucose reading, and optionally its day, inside a bottom
 * sheet, then passes the result to the report flow. An embedded time picker fills timeFrame, and
 * when showDatePicker is set an arrow pager fills dateFrame to choose the day. On confirm, getTime
 * combines the two, a time later than now is rejected with an error dialog, and otherwise the date
 * goes into the BgmReportViewModel shared through the parent fragment and the flow advances.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.lib.DaysWithArrowFragment
import com.evvolor.app.lib.PageWithArrowFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.utils.Utils
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date

@StabilityInferred(parameters = 0)
class BgmTimeBottomSheetFragment(
    private val date: Calendar = Calendar.getInstance(),
    private val range: Pair<Int, Int>? = null,
    private val screenSegment: String? = null,
    private val showDatePicker: Boolean = false
) : AnalyticsFragment(R.layout.bottom_sheet_time) {

    @Keep
    @StabilityInferred(parameters = 0)
    class EmptyDayFragment : DayFragment(R.layout.simple_string_row_vh) {
        override fun getScreenName(): String? {
            return null
        }
    }

    /**
     * Pager that keeps only its arrow header: the day pages are shrunk and hidden, so the page
     * position is read purely as a day choice.
     */
    @StabilityInferred(parameters = 0)
    class SimplePageWithArrowFragment : DaysWithArrowFragment<EmptyDayFragment>() {

        override val todayKey: String
            get() = "Day_navigation_today"

        override val pastKey: String?
            get() = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val viewPager = view.findViewById<View>(R.id.contentViewPager)
            // A 2 by 2 pixel size with no top margin, together with the invisible call, keeps the
            // pager from taking up space in the sheet.
            val params = LinearLayout.LayoutParams(2, 2)
            requireView().findViewById<ImageView>(R.id.direction_left).setImageResource(R.drawable.ic_arrow_round_grey_btn)
            requireView().findViewById<ImageView>(R.id.direction_right).setImageResource(R.drawable.ic_arrow_round_grey_btn)
            AppUtils.invisible(viewPager)
            params.topMargin = 0
            viewPager.layoutParams = params
        }
    }

    private lateinit var bgmReportViewModel: BgmReportViewModel
    private var pager: PageWithArrowFragment? = null

    private var timePicker: TimePickerDialog? = null
    private var selectedValue: Date? = null

    override fun getScreenName(): String {
        return "SelectBGm"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the parent fragment so sibling steps see the same report state; this throws if
        // the fragment is not nested in one.
        bgmReportViewModel = ViewModelProvider(parentFragment!!).get(BgmReportViewModel::class.java)
        screenSegment?.let { Segment.reportScreen(it) }

        view.findViewById<DictionaryButton>(R.id.confirmBtn).setTextKey("Next_button")

        // The set callback does nothing; the chosen time is read from selectedTime when confirm is
        // tapped. The dialog is in 24-hour mode everywhere except the USA and Canada.
        timePicker = TimePickerDialog.newInstance({ _, _, _, _ -> }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), !Utils.isUSAOrCanada()).also {
            childFragmentManager
                .beginTransaction()
                .replace(R.id.timeFrame, it)
                .commit()
            // Limits the selectable hours to range.first through range.second, each bound at
            // minute 0; with no range every hour is allowed.
            range?.let { range ->
                it.setMinTime(range.first, 0, 0)
                it.setMaxTime(range.second, 0, 0)
            }
        }
        if (showDatePicker) {
            pager = SimplePageWithArrowFragment()

            // The 40 is raw pixels, not dp, so the gap above the day arrows varies with screen
            // density.
            requireView().findViewById<FrameLayout>(R.id.dateFrame).setPadding(0, 40, 0, 0)

            childFragmentManager
                .beginTransaction()
                .replace(R.id.dateFrame, pager!!)
                .commit()
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            Segment.reportButton("next")

            selectedValue = getTime()
            // Compared with the clock at the moment of the tap, so a time only a minute ahead is
            // still refused. A null value skips both the dialog and setDate, yet the stage below
            // still advances.
            if (selectedValue?.after(Date()) == true) {
                ErrorDialog(requireActivity(), ErrorTypes.GENERAL, Dictionary.get("Future_reporting_header"), Dictionary.get("Future_reporting_body"),
                    Dictionary.get("Ok_button")).showDialog()
            } else {
                selectedValue?.let {
                    bgmReportViewModel.setDate(it)
                }
                bgmReportViewModel.apply {
                    // If a moment is already known the moment step is skipped and the flow goes
                    // straight to measurement entry.
                    setCurrentStage(if (hasMoment) ReportBgmMenuBottomSheet.Stage.SelectMeasurement else ReportBgmMenuBottomSheet.Stage.SelectMoment)
                }
            }
        }
        requireView().findViewById<DictionaryButton>(R.id.cancelBtn).apply {
            AppUtils.hide(this)
        }
    }

    /**
     * Without the day pager, the time is resolved against the date given to the constructor; a
     * missing picker returns null.
     */
    private fun getTime(): Date? {
        return if (showDatePicker && pager != null) {
            val cal = Calendar.getInstance()
            // Counts the pages from the current item to the last child. For example, 7 children
            // with item 4 shown gives 7 - 4 - 1 = 2, which is added to today's date; the last item
            // gives 0, today.
            val days = (pager!!.viewPager.childCount - pager!!.viewPager.currentItem) - 1
            cal.add(Calendar.DATE, days)
            // Only the hour and minute are replaced, so the seconds and milliseconds stay those of
            // the current time.
            timePicker?.selectedTime?.let { cal.set(Calendar.HOUR_OF_DAY, it.hour) }
            timePicker?.selectedTime?.let { cal.set(Calendar.MINUTE, it.minute) }
            cal.time
        } else {
            BottomSheetHelpers.getTime(timePicker ?: return null, date)
        }
    }
}
