/*
 * A RecyclerView that sends analytics events for its items. Each scroll (unless the view is marked
 * nested) and each attach to a window re-checks which adapter positions are at least 70% visible.
 * A position is reported as exposed when it first crosses that line, and again only after it has
 * dropped below it. A finger lifted over a child reports a press for that child's adapter
 * position. Both event kinds can be turned off with flags, and an IAnalyticsAdapter can filter
 * items and name them.
 */
package com.evvolor.app.presentation.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.R
import com.evvolor.app.adapters.IAnalyticsAdapter
import com.evvolor.app.core.analytics.SegmentRVManager
import com.evvolor.app.core.analytics.models.SegmentRVType
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger
import evvolor.com.widgets.R as WidgetsR
import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView
import evvolor.com.widgets.segment.getSegmentName

@SuppressLint("CustomViewStyleable")
@StabilityInferred(parameters = 0)
class EvvolorRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle), EvvolorSegmentView {

    /**
     * Receives the segment name, tag and type from this view and does the actual position lookup,
     * visibility math and event sending.
     */
    private val segmentRVManager = SegmentRVManager(this)
    /**
     * Positions already reported as exposed; an item stays here until it drops under the threshold
     * or the view detaches, which blocks duplicate exposure events while it stays on screen.
     */
    private val itemsVisibleOnScreen = mutableSetOf<Int>()

    /**
     * The setter forwards each new value to segmentRVManager, so the manager never reports with a
     * stale name.
     */
    override var segmentName: String = ""
        set(value) {
            field = value
            segmentRVManager.segmentName = value
        }

    override var segmentTag: ArrayList<String>? = null
        set(value) {
            field = value
            segmentRVManager.segmentTag = value
        }

    var segmentCollectionRow: Int? = null
    var segmentValue: String? = null
    var segmentVersion: SegmentVersion = SegmentVersion.VERSION2

    var usePressEvent: Boolean = true
    var useExposedEvent: Boolean = true
    /**
     * When true, scrolling does not trigger exposure checks, so calculateItemExposure must be
     * called from outside (for example by a parent list).
     */
    private var isNestedRecyclerView: Boolean = false

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, WidgetsR.styleable.EvvolorSegment, defStyle, 0)
            segmentName = typedArray.getSegmentName()
            // The segment type comes from the style attribute at index 1 of the EvvolorSegment
            // attributes, read as a string.
            segmentRVManager.type = SegmentRVType.toType(typedArray.getString(1))
            segmentRVManager.segmentName = segmentName
            segmentRVManager.segmentTag = segmentTag
            typedArray.recycle()
        }
    }

    fun setNestedRecyclerView(isNestedRecyclerView: Boolean) {
        this.isNestedRecyclerView = isNestedRecyclerView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        calculateItemExposure()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing on detach means every item still visible when the view is attached again is
        // reported once more.
        itemsVisibleOnScreen.clear()
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if(isNestedRecyclerView.not())
            calculateItemExposure()
    }

    fun calculateItemExposure() {
        val firstVisibleItemPosition = segmentRVManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = segmentRVManager.findLastVisibleItemPosition()
        val localVisibleRect = Rect()
        // A zero-width or zero-height global rect means the list is off screen or hidden, so
        // nothing is counted as exposed.
        getGlobalVisibleRect(localVisibleRect)

        if (localVisibleRect.width() == 0 || localVisibleRect.height() == 0) {
            return  // Рекуклера не отображается
        }

        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            val visiblePercentage = segmentRVManager.calculateVisiblePercentage(width, height, i, isNestedRecyclerView)
            // For example, an item showing 0.75 of its area counts as exposed, while one at 0.69
            // is removed from the set instead.
            val isFullyVisible = visiblePercentage >= MIN_PERCENTAGE_TO_REPORT_EXPOSED

            if (isFullyVisible) {
                if (!itemsVisibleOnScreen.contains(i)) {
                    onExposed(i)
                    itemsVisibleOnScreen.add(i)
                }
            } else {
                // Removing it lets the same position be reported again the next time it reaches
                // 70% visibility.
                itemsVisibleOnScreen.remove(i)
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Only the final ACTION_UP is checked, and super still decides interception, so scrolling
        // and child clicks behave as in a plain RecyclerView.
        if (e.action == MotionEvent.ACTION_UP) {
            val view = findChildViewUnder(e.x, e.y)
            if (view != null) {
                val position = getChildAdapterPosition(view)
                // The title text is only used for the debug log; the event itself uses the
                // adapter's item name.
                onPressed(position, view.findViewById<DictionaryTextView>(R.id.title)?.text?.toString())
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    private fun onExposed(position: Int) {
       if(useExposedEvent && shouldReportItem(position))  {
            Logger.d("EvvolorRecyclerView","Exposed: $position")
            segmentRVManager.onItemExposed(
                itemName = getItemName(position),
                position = position,
                collectionPosition = segmentCollectionRow)
        }
    }

    private fun onPressed(position: Int, title: String?) {
        if(usePressEvent && shouldReportItem(position))  {
            Logger.d("EvvolorRecyclerView","Pressed: $title")
            segmentRVManager.onItemPressed(
                itemName = getItemName(position),
                position = position,
                collectionPosition = segmentCollectionRow)
        }
    }

    /**
     * Adapters that do not implement IAnalyticsAdapter have every position reported, with an empty
     * item name.
     */
    private fun shouldReportItem(position: Int): Boolean =
        (adapter as? IAnalyticsAdapter)?.shouldReportItem(position) ?: true

    private fun getItemName(position: Int): String =
        (adapter as? IAnalyticsAdapter)?.getItemName(position).orEmpty()

    companion object {
        private const val MIN_PERCENTAGE_TO_REPORT_EXPOSED = 0.7f
    }
}
