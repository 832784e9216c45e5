/*
 * Wraps the platform date picker so that date changes are sent as a segment analytics event. When
 * the view is inflated, the segment name comes from the EvvolorSegment style attributes, and
 * initPicker can override it and the tags. The date must be set through initPicker, because the
 * inherited init is overridden to only log. The listener from initPicker passes each change to the
 * caller, then restarts a 500 ms main-thread timer that formats getDate() and reports it, so a
 * burst of changes gives one report.
 */
package com.evvolor.app.presentation.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.DatePicker
import com.evvolor.app.core.analytics.models.SegmentValueSelectable
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import java.util.Calendar
import java.util.Date
import evvolor.com.widgets.R
import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView
import evvolor.com.widgets.segment.getSegmentName

@SuppressLint("CustomViewStyleable")
class EvvolorDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DatePicker(context, attrs, defStyleAttr), EvvolorSegmentView, SegmentValueSelectable {

    override var segmentTag: ArrayList<String>? = null
    override var segmentName: String = ""
    var segmentValue: String? = null
    var segmentVersion: SegmentVersion = SegmentVersion.VERSION2

    private val handler = Handler(Looper.getMainLooper())
    private var debounceRunnable: Runnable? = null
    private val debounceDelay = 500L

    init {
        attrs?.let {
            // Style attributes are read only when an AttributeSet is passed; a view built in code
            // keeps an empty segment name until initPicker supplies one.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.EvvolorSegment, defStyleAttr, 0)
            segmentName = typedArray.getSegmentName()
            typedArray.recycle()
        }
    }

    /**
     * Never calls super, so the date and listener passed here are dropped and the picker keeps its
     * current state.
     */
    override fun init(year: Int, monthOfYear: Int, dayOfMonth: Int, onDateChangedListener: OnDateChangedListener?) {
        Logger.e("EvvolorDatePicker", "init(...) is deprecated. Use initPicker instead")
    }


    /**
     * Takes day, month and year in the reverse of the platform order. Month is zero-based as in
     * DatePicker, so 0 means January.
     */
    fun initPicker(
        dayOfMonth: Int,
        monthOfYear: Int,
        year: Int,
        segmentName: String? = null,
        segmentTags: ArrayList<String>? = null,
        onDateChangedListener: OnDateChangedListener? = null
    ) {
        super.init(year, monthOfYear, dayOfMonth) { _, selectedYear, selectedMonth, selectedDay ->
            onDateChangedListener?.onDateChanged(this, selectedYear, selectedMonth, selectedDay)
            reportDebouncedSegment()
        }

        segmentName?.let { this.segmentName = it }

        segmentTags?.let { this.segmentTag = it }
    }


    /**
     * Only the date fields come from the picker and the time of day stays at the current time, so
     * two calls on the same selection can differ in hours and seconds.
     */
    fun getDate(): Date =
        Calendar.getInstance()
            .apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month)
                set(Calendar.DAY_OF_MONTH, dayOfMonth)
            }
            .time

    // Reports the selected date only once the picker has been idle for debounceDelay ms.
    private fun reportDebouncedSegment() {
        debounceRunnable?.let { handler.removeCallbacks(it) }

        debounceRunnable = Runnable {
            // Reads the date when the timer fires, not when the change happened. Changes at 0 and
            // 300 ms give a single report at 800 ms with the later date.
            val selectedValue = Utils.longDateFormatWithoutAMPM(getDate())
            reportValueSelected(segmentName, selectedValue, segmentTag)
        }

        handler.postDelayed(debounceRunnable!!, debounceDelay)
    }


}
