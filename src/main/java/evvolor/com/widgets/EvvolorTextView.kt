/*
 * A text view, open for subclassing, that exposes an optional segment key from XML through
 * SegmentKeyView and reports a button event to Segment under that key on each click, before
 * calling the supplied listener.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evvolor.analytics.segment.Segment
import evvolor.com.widgets.segment.SegmentKeyView

open class EvvolorTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
): AppCompatTextView(context, attrs, defStyleAttr), SegmentKeyView {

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
        // A null listener is still wrapped in a non-null lambda, so clicks report whenever a key
        // is set and the view becomes clickable.
        super.setOnClickListener { view ->
            segmentKey?.let {
                Segment.reportButton(it)
            }

            listener?.onClick(view)
        }
    }
}
