/*
 * Shows one tip as a tappable row: the view inflates its layout when built, and setTipRow fills
 * the text and icon and makes a tap report to analytics and open a bottom sheet.
 */
package com.evvolor.app.tips

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.activity.TipBottomSheet
import com.evvolor.core.dictionary.DictionaryTextView

// A global tip block
@StabilityInferred(parameters = 0)
class TipRow (context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    init {
        // Attaching the layout to this makes tipText and tipIcon children of the row, so setTipRow
        // can look them up.
        View.inflate(context, R.layout.tips_row_layout, this)
    }

    // Bind the row to the tip and open its sheet on click
    fun setTipRow(domainTips: DomainTips, fragmentManager: FragmentManager){
        findViewById<DictionaryTextView>(com.evvolor.app.R.id.tipText).text = domainTips.rowText
        findViewById<ImageView>(com.evvolor.app.R.id.tipIcon).setImageResource(domainTips.smallIcon)

        setOnClickListener {
            Segment.reportButton(domainTips.segmentBtn)
            // The same segmentBtn value serves as both the analytics button name and the fragment
            // tag.
            TipBottomSheet(domainTips).show(fragmentManager, domainTips.segmentBtn)
        }
    }

}
