/*
 * A TimePicker that reports the chosen time as an analytics value selection. Time must be set
 * through initPicker, because the public hour and minute setters are replaced with logging stubs.
 * initPicker sets the time and installs the change listener. Each change restarts a 500 ms timer
 * on the main thread, so only the time left in place after the user stops turning the picker is
 * reported.
 */
package com.evvolor.app.presentation.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TimePicker
import androidx.compose.runtime.internal.StabilityInferred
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
@StabilityInferred(parameters = 0)
class EvvolorTimePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.timePickerStyle,
    defStyleRes: Int = 0
) : TimePicker(context, attrs, defStyle),
    EvvolorSegmentView, SegmentValueSelectable {

    override var segmentName: String = ""
    override var segmentTag: ArrayList<String>? = null

    var segmentValue: String? = null
    var segmentVersion: SegmentVersion = SegmentVersion.VERSION2

    /**
     * The pending report; kept so a newer change can cancel it.
     */
    private var debounceRunnable: Runnable? = null
    /**
     * Bound to the main looper, so the report runs on the UI thread and can read hour and minute
     * safely.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val debounceDelay: Long = 500

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.EvvolorSegment, defStyle, defStyleRes)
            segmentName = typedArray.getSegmentName()
            typedArray.recycle()
        }
    }

    override fun getSegmentDefaultName(): String? = super.getSegmentDefaultName()

    override fun reportValueSelected(segmentName: String, segmentValue: String, tags: ArrayList<String>?) {
        super.reportValueSelected(segmentName, segmentValue, tags)
    }

    /**
     * Overridden so outside code cannot change the time without going through initPicker;
     * initPicker calls the superclass setters directly.
     */
    override fun setHour(hour: Int) {
        Logger.e("EvvolorTimePicker","setHour() is deprecated. Use initPicker instead")
    }

    override fun setMinute(minute: Int) {
        Logger.e("EvvolorTimePicker","setHour() is deprecated. Use initPicker instead")
    }

    fun initPicker(minute: Int, hour: Int, name: String? = null, tags: ArrayList<String>? = null) {
        super.setMinute(minute)
        super.setHour(hour)
        // On the first call this listener is installed after the time is set, so the initial
        // values are not reported.
        setOnTimeChangedListener { _, _, _ ->
            reportDebouncedSegment()
        }
        // A null name or tag list keeps the current value, such as a name read from XML.
        if(name != null) segmentName = name
        if(tags != null) segmentTag = tags
    }

    fun getTime(): Date {
        // Only hour and minute come from the picker; the date, seconds and milliseconds are those
        // of the current moment.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        return calendar.time
    }

    private fun reportDebouncedSegment() {
        // Cancelling the previous runnable means that changes at 0 ms, 200 ms and 400 ms lead to a
        // single report at 900 ms.
        debounceRunnable?.let { handler.removeCallbacks(it) }
        debounceRunnable = Runnable {
            val time = Utils.timeFormat(getTime(), true)
            reportValueSelected(segmentName, time, segmentTag)
        }
        handler.postDelayed(debounceRunnable!!, debounceDelay)
    }
}
