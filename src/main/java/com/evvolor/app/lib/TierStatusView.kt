/*
 * Shows a small status badge inflated from tier_status, whose look is chosen by assigning status.
 * The setter shows a green check with the done text for taken and a red x with the missed text for
 * missed. For every other value it hides the badge.
 */
package com.evvolor.app.lib

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R as AppR
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView

class TierStatusView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * The future default is assigned without running the setter, so the badge keeps its layout
     * state until status is first assigned.
     */
    var status: ReportedStatus = ReportedStatus.future
        set(value) {
            field = value
            // Text, color and tint come from fixed resources here, not from the enum's own text
            // and textColor.
            when (value) {
                ReportedStatus.taken -> {
                    AppUtils.show(findViewById<RelativeLayout>(AppR.id.itemStatusBG))
                    findViewById<ImageView>(AppR.id.itemStatusIcon).setImageResource(R.drawable.ic_small_green_check)
                    findViewById<DictionaryTextView>(AppR.id.itemStatusText).setTextKey("Task_status_done")
                    findViewById<DictionaryTextView>(AppR.id.itemStatusText).setTextColor(context.getColor(R.color.valid))
                    ViewCompat.setBackgroundTintList(
                        findViewById<RelativeLayout>(AppR.id.itemStatusBG),
                        ColorStateList.valueOf(context.getColor(R.color.valid_0_1))
                    )
                }

                ReportedStatus.missed -> {
                    AppUtils.show(findViewById<RelativeLayout>(AppR.id.itemStatusBG))
                    findViewById<ImageView>(AppR.id.itemStatusIcon).setImageResource(R.drawable.ic_small_red_x)
                    findViewById<DictionaryTextView>(AppR.id.itemStatusText).setTextKey("Task_status_missed")
                    findViewById<DictionaryTextView>(AppR.id.itemStatusText)
                        .setTextColor(context.getColor(R.color.error_missed))
                    ViewCompat.setBackgroundTintList(
                        findViewById<RelativeLayout>(AppR.id.itemStatusBG),
                        ColorStateList.valueOf(context.getColor(R.color.error_missed_0_1))
                    )
                }

                else -> {
                    // Covers none, skipped, current and future.
                    AppUtils.invisible(findViewById<RelativeLayout>(AppR.id.itemStatusBG))
                }
            }
        }

    init {
        // Must run before status is set, since the setter looks up the inflated child views.
        inflate(getContext(), R.layout.tier_status, this)
    }
}
