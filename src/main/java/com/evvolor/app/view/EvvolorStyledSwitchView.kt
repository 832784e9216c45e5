/*
 * Wraps an inflated switch layout in a ConstraintLayout and reports toggles to Segment analytics.
 * Construction reads an optional segment key from the XML attributes, then inflates the layout and
 * gives the switch the medium font. The on and off text setters copy their text to both the switch
 * and the track labels.
 */
package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import kotlinx.android.synthetic.main.custom_switch.view.*

@StabilityInferred(parameters = 0)
class EvvolorStyledSwitchView(context: Context, attrs: AttributeSet? =
    null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs,
    defStyleAttr) {
    private var isChecked = false
    private var segmentKey: String? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        attrs?.let {
            context.obtainStyledAttributes(
                it,
                evvolor.com.widgets.R.styleable.EvvolorSegment,
                defStyleAttr,
                0
            ).apply {
                // Index 0 is the first attribute of the EvvolorSegment styleable; a missing or
                // empty value leaves segmentKey null, which turns off reporting.
                getString(0)?.let {
                    if (it.isNotEmpty()) {
                        segmentKey = it
                    }
                }
                recycle()
            }
        }
        // Inflation must come before any access to switchItem or the track labels, because they
        // are looked up in this layout.
        View.inflate(context, R.layout.custom_switch, this)
        switchItem.apply {
            setSwitchTypeface(this@EvvolorStyledSwitchView.context?.let {
                ResourcesCompat.getFont(it, R.font.medium)
            })
        }
    }

    // Reads the live switch state, so taps by the user are included.
    fun isChecked(): Boolean {
        return switchItem.isChecked
    }

    var onValue: String = ""
        set(value) {
            field = value
            switchItem.setTextOn(value)
            trackTextOn.text = value
        }

    var offValue: String = ""
        set(value) {
            field = value
            switchItem.setTextOff(value)
            trackTextOff.text = value
        }

    fun setChecked(checked: Boolean) {
        this.isChecked = checked
        switchItem.isChecked = checked
    }

    fun setOnCheckedChangeListener(onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        // Replaces any listener set earlier; the Segment report runs before the caller's callback.
        switchItem.setOnCheckedChangeListener { compoundButton, isChecked ->
            segmentKey?.let {
                Segment.reportButton(it)
            }
            onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked)
        }
    }
}
