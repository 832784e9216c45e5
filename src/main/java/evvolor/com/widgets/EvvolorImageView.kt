/*
 * Image view that reports clicks to analytics using settings read from the EvvolorSegment
 * attributes at inflation. The click wrapper calls reportSegment before the caller's listener.
 * reportSegment chooses between a button-pressed event built from name, value and tag and a plain
 * Segment.reportButton call on the segment key.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initButtonPressed
import com.evvolor.analytics.segment.Segment

import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView
import evvolor.com.widgets.segment.getSegmentName
import evvolor.com.widgets.segment.getSegmentTag
import evvolor.com.widgets.segment.getSegmentValue
import evvolor.com.widgets.segment.getSegmentVersion

class EvvolorImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), EvvolorSegmentView {

    /**
     * Set only when the XML tag is non-empty, and then holds just that one tag.
     */
    override var segmentTag: ArrayList<String>? = null
    var segmentValue: String? = null
    override var segmentName = ""
    var segmentVersion = SegmentVersion.VERSION1
    var segmentKey: String? = null
        private set

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.EvvolorSegment, defStyleAttr, 0)
            segmentVersion = a.getSegmentVersion()
            segmentName = a.getSegmentName()
            segmentValue = a.getSegmentValue()

            val tag = a.getSegmentTag()
            if (tag.isNotEmpty()) {
                segmentTag = arrayListOf(tag)
            }

            val segment = a.getString(R.styleable.EvvolorSegment_segment)
            if (!segment.isNullOrEmpty()) {
                segmentKey = segment
            }
            // Recycled only after every attribute has been read, since the array must not be used
            // afterwards.
            a.recycle()
        }
    }

    /**
     * Nothing in init sets a listener, so clicks are reported only once a caller sets one, even a
     * null one.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener { view ->
            reportSegment(this)
            listener?.onClick(view)
        }
    }

    private fun reportSegment(view: EvvolorImageView) {
        with(view) {
            // Unlike EvvolorButton, a non-empty segmentName takes the VERSION2 path even under
            // VERSION1. Nothing replaces an empty name or a null value, and both are sent as they
            // are.
            if (segmentVersion == SegmentVersion.VERSION2 || segmentName.isNotEmpty()) {
                initButtonPressed(
                        uiComponentsBuilder = UiComponentsBuilder(),
                        buttonPressedName = segmentName,
                        buttonPressedValue = segmentValue
                ).sendReport(tags = segmentTag)
            } else {
                // Under VERSION1 with an empty name, a missing segment key means the click is not
                // reported.
                segmentKey?.let { segment ->
                    Segment.reportButton(segment)
                }
            }
        }
    }
}
