/*
 * Hosts a ViewPager2 of day pages where item 0 is today and each higher index is one more day
 * back, with left and right arrow images driven by a PageWithArrowDelegate. Subclasses supply the
 * adapter, the dictionary keys and an optional analytics tag. onViewCreated wires the views into
 * the delegate, sets the adapter and refreshes the arrows and title on every page change. On the
 * default layout the title shows that page's date, or a week range when forceWeekDatesTitle is
 * set. When clickable is true, the date button opens a bottom-sheet picker that jumps the pager to
 * the chosen day.
 */
package com.evvolor.app.lib

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R as AppR
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.app.util.DateUtils
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.getCalendar
import java.util.Calendar
import java.util.Date

/*
Base fragment for pages navigated with left/right arrows.
Optionally opens a date picker from the date button.
 */
abstract class PageWithArrowFragment(private val layoutId: Int = R.layout.page_with_arrow) :
    Fragment(layoutId), ArrowClickListener {

    private lateinit var directionLeft: ImageView
    private lateinit var directionRight: ImageView
    /**
     * Linked to the arrow views and to this fragment as click listener in onViewCreated;
     * updateLeftRightButton feeds it the 1-based page and the page count.
     */
    private val pagerItemDelegate =
        PageWithArrowDelegate()
    protected lateinit var adapter: FragmentStateAdapter
    /**
     * Copied into the delegate once in onViewCreated, so the value a subclass holds at view
     * creation is the one passed on.
     */
    open var disableArrows: Boolean = false
    internal lateinit var contentViewPager: ViewPager2
    open val clickable = false
    /**
     * When true, the title on the default layout is replaced with a week range from getWeekDates
     * instead of being underlined.
     */
    open val forceWeekDatesTitle: Boolean = false
    abstract val todayKey: String
    abstract val pastKey: String?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        directionLeft = view.findViewById(R.id.direction_left)
        directionRight = view.findViewById(R.id.direction_right)
        contentViewPager = view.findViewById(R.id.contentViewPager)
        // The delegate is filled in before the adapter is set and before updateLeftRightButton
        // runs, because that method calls into it.
        pagerItemDelegate.left = directionLeft
        pagerItemDelegate.right = directionRight
        pagerItemDelegate.disableArrows = disableArrows
        pagerItemDelegate.arrowClickListener = this
        // Passed as a lambda so the delegate reads segmentTag when it needs it rather than
        // capturing a value now.
        pagerItemDelegate.segmentTag = { segmentTag }
        contentViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateLeftRightButton()
            }
        })
        adapter = createAdapter
        contentViewPager.setAdapter(adapter)
        // Runs once directly so the arrows and title match the starting page.
        updateLeftRightButton()
        if (clickable) {
            setDatePicker()
        }
    }

    private fun setDatePicker() {
        requireView().findViewById<LinearLayout>(AppR.id.dateButton).setOnClickListener {
            // Requires the host context to be an AppCompatActivity; any other context makes this
            // cast throw.
            val fm: FragmentManager = (context as AppCompatActivity).supportFragmentManager
            // Offers dates from the DateUtils lower bound up to now, opening at the page currently
            // shown; the analytics label is passed only when segmentTag is non-null.
            BottomSheetHelpers.openBottomSheetDatePickerNewStyle(
                fm,
                currentDate,
                DateUtils.getNewerDateBetweenRegistrationAndTwoMonthsAgo(),
                Calendar.getInstance(),
                false,
                R.drawable.ic_date_picker,
                "Date_label",
                null,
                false,
                null,
                false,
                null,
                null,
                segmentTag,
                if (segmentTag != null) "pick date" else null
            ) {
                // Turns the picked date into a pager index as whole days back from now,
                // truncating: a date 2.5 days earlier gives dayDiff 2 and scrolls to item 2.
                val diffInTime: Long = Calendar.getInstance().timeInMillis - it.time
                val dayDiff = (diffInTime / (1000 * 60 * 60 * 24)).toInt()
                contentViewPager.setCurrentItem(dayDiff, true)
            }
            segmentTag?.let {
                AnalyticsUtils.reportButton("calendar click", null, it)
            }

        }
    }

    override fun getViewPager(): ViewPager2 {
        return contentViewPager
    }

    /**
     * Date of the current item: today's calendar moved back by the item index, so item 3 is three
     * days ago; the +1 and -1 cancel out.
     */
    val currentDate: Calendar
        get() {
            val currentPosition: Int = contentViewPager.getCurrentItem() + 1
            return getCalendar(Date()).apply {
                add(Calendar.DAY_OF_YEAR, ((currentPosition - 1) * -1))
            }
        }

    protected fun updateLeftRightButton() {
        val pagerAdapter = contentViewPager.adapter
        val totalPages = pagerAdapter?.itemCount ?: 0
        // 1-based position, as the delegate and the title logic expect, so item 0 becomes 1.
        val pagePosition: Int = contentViewPager.getCurrentItem() + 1
        pagerItemDelegate.initLeftRightButton(pagePosition, totalPages)
        val calendar: Calendar =
            getCalendar(Date()).apply {
                add(Calendar.DAY_OF_YEAR, ((pagePosition - 1) * -1))
            }
        // Only the default layout is expected to hold dayText; subclasses with another layout skip
        // the title update.
        if (layoutId == R.layout.page_with_arrow) {
            // Positions 1 and 2 use a today or yesterday dictionary key with the month-day as its
            // argument; other positions show the plain month-day.
            when (pagePosition) {
                1 -> "Today_label_descriptive"
                2 -> "Yesterday_label_descriptive"
                else -> null
            }?.let { key ->
                requireView().findViewById<DictionaryTextView>(AppR.id.dayText)
                    .setTextKey(key, DateUtils.formatToMonthAndDay(calendar.time))
            } ?: requireView().findViewById<DictionaryTextView>(AppR.id.dayText)
                .setText(DateUtils.formatToMonthAndDay(calendar.time))

            if (forceWeekDatesTitle) {
                requireView().findViewById<DictionaryTextView>(AppR.id.dayText)
                    .setText(getWeekDates(pagePosition))
            } else {
                AppUtils.underline(requireView().findViewById<DictionaryTextView>(AppR.id.dayText))
            }
        }
    }

    private fun getWeekDates(pagePosition: Int): String {
        // Page 1 is the week starting at DateUtils.getStartOfWeekDate; page n steps back (n-1)
        // weeks, so page 3 starts 14 days earlier and ends 6 days after its own start.
        val calendar = getCalendar(DateUtils.getStartOfWeekDate())
        if (pagePosition != 1) {
            calendar.add(Calendar.DAY_OF_YEAR, ((pagePosition - 1) * -7))
        }

        val startDate = calendar.time
        val startString = DateUtils.shortDateFormat(startDate)
        calendar.add(Calendar.DAY_OF_YEAR, 6)
        val endDate = calendar.time
        val endString = DateUtils.shortDateFormat(endDate)

        val weekDatesString = "$startString - $endString"
        // Reports the range to Segment on every call, which happens on each title refresh while
        // forceWeekDatesTitle is set.
        Segment.reportButton("$weekDatesString selected")
        return weekDatesString
    }

    /**
     * Null by default, which turns off the calendar-click report and the picker's analytics label.
     */
    open val segmentTag: ArrayList<String>?
        get() = null

    abstract val createAdapter: FragmentStateAdapter

    companion object {
        const val DATE = "DATE"
    }
}
