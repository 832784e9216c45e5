/*
 * Check box that reports every checked-state change under its XML segment key before handing the
 * change to the caller's listener.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox

import com.evvolor.analytics.segment.Segment

class EvvolorCheckBox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    var segmentKey: String? = null
        private set

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.EvvolorSegment, defStyleAttr, 0)

            val segment = a.getString(R.styleable.EvvolorSegment_segment)
            if (!segment.isNullOrEmpty()) {
                segmentKey = segment
            }
            a.recycle()
            // Installs the reporting wrapper at once, so changes are reported even if no listener
            // is ever set. Views built without attributes skip this.
            setOnCheckedChangeListener(null)
        }
    }

    /**
     * Fires on unchecking as well as checking and uses the radio-button report for both.
     */
    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        super.setOnCheckedChangeListener { buttonView, isChecked ->
            segmentKey?.let { segment ->
                Segment.reportRadioButtonSelected(segment)
            }
            listener?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
