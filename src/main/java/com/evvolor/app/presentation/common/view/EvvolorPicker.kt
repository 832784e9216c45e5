/*
 * Wraps a third-party number picker so that the user picks from a list of display strings and each
 * settled choice is sent as a segment analytics event. The segment name is read from the
 * EvvolorSegment style attributes at inflation, and initPicker can replace it and the tags.
 * initPicker installs a change listener, maps indices 0 to size-1 onto the given strings and can
 * set the starting index. Each change restarts a 500 ms main-thread timer, so only the last value
 * in a burst is reported.
 */
package com.evvolor.app.presentation.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import com.shawnlin.numberpicker.NumberPicker
import com.evvolor.app.core.analytics.models.SegmentValueSelectable
import com.evvolor.app.util.wrapPickerText
import evvolor.com.widgets.R
import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView
import evvolor.com.widgets.segment.getSegmentName

@SuppressLint("CustomViewStyleable")
class EvvolorPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NumberPicker(context, attrs, defStyleAttr), EvvolorSegmentView, SegmentValueSelectable {

    override var segmentTag: ArrayList<String>? = null
    override var segmentName: String = ""
    var segmentValue: String? = null
    var segmentVersion: SegmentVersion = SegmentVersion.VERSION2

    private val handler = Handler(Looper.getMainLooper())
    private var debounceRunnable: Runnable? = null
    private val debounceDelay = 500L

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.EvvolorSegment, defStyleAttr, 0)
            segmentName = typedArray.getSegmentName()
            typedArray.recycle()
        }
    }

    fun initPicker(
        displayedValues: Array<String>,
        value: Int? = null,
        wrapText: Boolean = false,
        segmentName: String? = null,
        segmentTags: ArrayList<String>? = null,
        formatSegmentValue: ((value: Int) -> String?)? = null,
    ) {
        // Each call replaces the listener, so the formatter from the latest initPicker call is the
        // one used.
        setOnValueChangedListener { _, _, _ ->
            reportDebouncedSegment(formatSegmentValue)
        }

        minValue = 0
        // The picker value is an index into displayedValues; three strings give the range 0 to 2.
        maxValue = displayedValues.size - 1
        this.displayedValues = displayedValues
        value?.let { this.value = it }
        if (wrapText) wrapPickerText()
        segmentName?.let { this.segmentName = it }
        segmentTags?.let { this.segmentTag = it }
    }

    // Reports the selected value only once the picker has been idle for debounceDelay ms;
    // falls back to the displayed text when no formatter is given or it returns null.
    private fun reportDebouncedSegment(formatSegmentValue: ((value: Int) -> String?)?) {
        debounceRunnable?.let { handler.removeCallbacks(it) }

        debounceRunnable = Runnable {
            // Runs when the timer fires and uses the index at that moment. With values S, M and L
            // at index 2, a missing formatter or one that returns null leads to L being reported.
            val selectedValue = formatSegmentValue?.invoke(value) ?: displayedValues[value]
            reportValueSelected(segmentName, selectedValue, segmentTag)
        }

        handler.postDelayed(debounceRunnable!!, debounceDelay)
    }


}
