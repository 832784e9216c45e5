/*
 * Radio button that reports each click under its XML segment key, attaching an optional property
 * key and value pair when both are set. Settings come from the EvvolorRadioButton attributes at
 * inflation. init installs the click wrapper, so reporting starts without any caller listener.
 */
package evvolor.com.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.View

import androidx.appcompat.widget.AppCompatRadioButton

import com.evvolor.analytics.segment.Segment
import evvolor.com.widgets.segment.SegmentKeyView

open class EvvolorRadioButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr), SegmentKeyView {

    private var _segmentKey: String? = null

    override fun getSegmentKey(): String? = _segmentKey

    /**
     * Used only together with segmentPropertyValue; either one alone is ignored when reporting.
     */
    private var segmentPropertyKey: String? = null
    private var segmentPropertyValue: String? = null

    init {
        if (attrs != null) {
            // Uses its own EvvolorRadioButton styleable, which also carries a property key and
            // value.
            val a = context.obtainStyledAttributes(attrs, R.styleable.EvvolorRadioButton, defStyleAttr, 0)

            val segment = a.getString(R.styleable.EvvolorRadioButton_segment)
            if (!segment.isNullOrEmpty()) {
                _segmentKey = segment
            }

            val segmentProperty = a.getString(R.styleable.EvvolorRadioButton_segment_property_key)
            if (!segmentProperty.isNullOrEmpty()) {
                segmentPropertyKey = segmentProperty
            }

            val segmentValue = a.getString(R.styleable.EvvolorRadioButton_segment_property_value)
            if (!segmentValue.isNullOrEmpty()) {
                segmentPropertyValue = segmentValue
            }

            a.recycle()

            // Passes null so the wrapper is in place even if no caller sets a listener. Views
            // built without attributes skip this.
            setOnClickListener(null)
        }
    }

    /**
     * Runs on every click, including a click on a button that is already checked.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener { view ->
            segmentKey?.let { segment ->
                val propertyKey = segmentPropertyKey
                val propertyValue = segmentPropertyValue
                if (!propertyKey.isNullOrEmpty() && !propertyValue.isNullOrEmpty()) {
                    // Pair here is android.util.Pair, as imported, not kotlin.Pair.
                    Segment.reportRadioButtonSelected(segment, Pair.create(propertyKey, propertyValue))
                } else {
                    Segment.reportRadioButtonSelected(segment)
                }
            }
            listener?.onClick(view)
        }
    }
}
