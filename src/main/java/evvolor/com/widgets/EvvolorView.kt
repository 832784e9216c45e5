/*
 * A plain view that takes an optional, non-empty segment key from XML and reports a Segment button
 * event under it whenever a listener set through setOnClickListener fires.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.evvolor.analytics.segment.Segment

class EvvolorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    var segmentKey: String? = null
        private set

    init {
        attrs?.let {
            with(context.obtainStyledAttributes(it, R.styleable.EvvolorSegment, defStyleAttr, 0)) {
                getString(R.styleable.EvvolorSegment_segment)?.let {
                    if(it.isNotEmpty()) segmentKey = it
                }

                recycle()
            }
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Reporting happens first, then delegation, so analytics is recorded even when the given
        // listener is null.
        super.setOnClickListener { view ->
            segmentKey?.let {
                Segment.reportButton(it)
            }

            listener?.onClick(view)
        }
    }
}
