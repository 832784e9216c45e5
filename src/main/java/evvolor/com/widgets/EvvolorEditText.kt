/*
 * Edit text that reports focus gains and, on focus loss, edits made since that gain, both under
 * its XML segment key. The focus wrapper snapshots the text on gain and compares against it on
 * loss.
 */
package evvolor.com.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import com.evvolor.analytics.segment.Segment
import evvolor.com.widgets.segment.SegmentKeyView

open class EvvolorEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle), SegmentKeyView {

    private var _editText: String? = null
    private var _segmentKey: String? = null

    override fun getSegmentKey(): String? = _segmentKey

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.EvvolorSegment, defStyle, 0)
            val segment = a.getString(R.styleable.EvvolorSegment_segment)
            if (!TextUtils.isEmpty(segment)) {
                _segmentKey = segment
            }
            a.recycle()
            // Installs the wrapper without a caller listener, so focus events are tracked from
            // inflation on.
            setOnFocusChangeListener(null)
        }
    }

    override fun setOnFocusChangeListener(listener: View.OnFocusChangeListener?) {
        super.setOnFocusChangeListener { view, hasFocus ->
            val altered = if (!hasFocus) {
                // If focus is lost with no earlier gain recorded, _editText is null and the text
                // counts as altered. Changing "ab" to "abc" between gain and loss also counts.
                text.toString() != _editText
            } else {
                _editText = text.toString()
                false
            }
            reportSegment(hasFocus, altered)
            listener?.onFocusChange(view, hasFocus)
        }
    }

    private fun reportSegment(hasFocus: Boolean, altered: Boolean) {
        when {
            // Focus gain and alteration exclude each other, and a loss with unchanged text reports
            // nothing.
            hasFocus -> segmentKey?.let { Segment.reportTextInputFocused(it) }
            altered -> segmentKey?.let { Segment.reportTextInputAltered(it) }
        }
    }
}
