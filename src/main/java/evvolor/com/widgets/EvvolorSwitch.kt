/*
 * A Material switch that reads an optional, non-empty segment key from XML attributes and reports
 * a toggle event to Segment under that key before passing the change to any listener. When
 * inflated with attributes, the constructor installs the reporting wrapper, and each later
 * listener call replaces it with a new wrapper.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.switchmaterial.SwitchMaterial
import com.evvolor.analytics.segment.Segment

class EvvolorSwitch @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.switchStyle
): SwitchMaterial(context, attrs, defStyleAttr) {

    var segmentKey: String? = null
        private set

    init {
        attrs?.let {
            with(context.obtainStyledAttributes(attrs, R.styleable.EvvolorSegment, defStyleAttr, 0)) {
                getString(R.styleable.EvvolorSegment_segment)?.let {
                    // An empty string leaves the key null, so no report is sent.
                    if(it.isNotEmpty()) segmentKey = it
                }

                recycle()
            }

            // Installs the reporting wrapper even when no listener is set
            setOnCheckedChangeListener(null)
        }
    }

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {

        // Reporting runs before delegation, even when the listener is null.
        super.setOnCheckedChangeListener { check, isChecked ->
            segmentKey?.let { Segment.reportToggleInputAltered(it) }
            listener?.onCheckedChanged(check, isChecked)
        }
    }
}
