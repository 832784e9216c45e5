/*
 * Splits click reporting by segmentVersion. VERSION2 builds a button-pressed event from name,
 * value and tag, while VERSION1 sends only the segment key through Segment.reportButton. The
 * settings come from XML once, at inflation, and stay as set unless a caller changes the public
 * fields before the next click.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.button.MaterialButton
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initButtonPressed
import com.evvolor.analytics.segment.Segment

import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView
import evvolor.com.widgets.segment.SegmentKeyView
import evvolor.com.widgets.segment.getSegmentName
import evvolor.com.widgets.segment.getSegmentTag
import evvolor.com.widgets.segment.getSegmentValue
import evvolor.com.widgets.segment.getSegmentVersion

/**
 * Reads its analytics settings from the EvvolorSegment XML attributes and reports each click
 * through them.
 */
open class EvvolorButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr), EvvolorSegmentView, SegmentKeyView {

    /**
     * Holds at most the single tag read from XML and stays null when that attribute is empty.
     */
    override var segmentTag: ArrayList<String>? = null
    var segmentValue: String? = null
    override var segmentName = ""
    var segmentVersion = SegmentVersion.VERSION1
    private var _segmentKey: String? = null

    override fun getSegmentKey(): String? = _segmentKey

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
                _segmentKey = segment
            }
            // The TypedArray must not be read after recycle, so every attribute is taken first.
            a.recycle()
        }
    }

    /**
     * The wrapper runs even for a null listener, but init installs none, so clicks go unreported
     * until some caller sets a listener.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener { view ->
            reportSegment(this)
            listener?.onClick(view)
        }
    }

    private fun reportSegment(button: EvvolorButton) {
        if (button.segmentVersion == SegmentVersion.VERSION2) {
            // An empty segmentName falls back to getSegmentDefaultName(), then to an empty string
            // if that is null. A null segmentValue falls back to the visible button text.
            initButtonPressed(
                    uiComponentsBuilder = UiComponentsBuilder(),
                    buttonPressedName = button.segmentName.ifEmpty { button.getSegmentDefaultName() } ?: "",
                    buttonPressedValue = button.segmentValue ?: button.text.toString()
            ).sendReport(tags = button.segmentTag)
        } else {
            // Without a segment key nothing is reported.
            button.segmentKey?.let { segment ->
                Segment.reportButton(segment)
            }
        }
    }
}
