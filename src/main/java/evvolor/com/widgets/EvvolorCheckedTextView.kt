/*
 * Checked text view that reads a segment key from the EvvolorSegment attribute and reports it
 * through Segment.reportButton on every click, before the caller's listener runs.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.evvolor.analytics.segment.Segment
import evvolor.com.widgets.segment.SegmentKeyView

open class EvvolorCheckedTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.checkedTextViewStyle
): AppCompatCheckedTextView(context, attrs, defStyleAttr), SegmentKeyView {

    /**
     * Declared before init because initializers run in order; if it were declared after the init
     * block, this null initializer would overwrite the key read there.
     */
    private var _segmentKey: String? = null

    override fun getSegmentKey(): String? = _segmentKey

    init {
        attrs?.let {
            with(context.obtainStyledAttributes(attrs, R.styleable.EvvolorSegment, defStyleAttr, 0)) {
                getString(R.styleable.EvvolorSegment_segment)?.let {
                    if(it.isNotEmpty()) _segmentKey = it
                }

                recycle()
            }
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The report does not depend on listener, so it also happens when null is passed.
        super.setOnClickListener { view ->
            segmentKey?.let {
                Segment.reportButton(it)
            }

            listener?.onClick(view)
        }
    }
}
