/*
 * Gives day-based fragments their date and their layout height. onViewCreated reads the "DATE"
 * timestamp from the arguments into date, and each onResume re-measures the layout returned by
 * dayLayout.
 */
package com.evvolor.app.lib

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.evvolor.app.AnalyticsFragment
import java.util.Calendar
import java.util.Date

/**
 * Fragment that displays data depending on a provided day
 */
abstract class DayFragment(@LayoutRes layoutId: Int) : AnalyticsFragment(layoutId) {

    /**
     * Set only in onViewCreated, so reading it before then throws, because it is lateinit.
     */
    protected lateinit var date : Date

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        extractDate(requireArguments())
    }

    /**
     * Subclasses override this to opt in to resizing; while it stays null, adjustLayoutHeight
     * returns at once.
     */
    open val dayLayout : ViewGroup?
        get() = null

    private fun extractDate(bundle: Bundle) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = bundle.getLong("DATE")
        date = calendar.time
    }

    override fun onResume() {
        super.onResume()
        adjustLayoutHeight()
    }

    /**
     * Re-measures the layout and sets its height to the measured content height.
     */
     protected fun adjustLayoutHeight(daysLayout : ViewGroup? = dayLayout) {
        daysLayout ?: return
        daysLayout.post {
            // Measuring at the exact current width with no height limit lets the layout report its
            // full content height, which then becomes its fixed height.
            val wMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(daysLayout.width, View.MeasureSpec.EXACTLY)
            val hMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
            )
            daysLayout.measure(wMeasureSpec, hMeasureSpec)
            val layout = daysLayout.layoutParams
            layout.height = daysLayout.measuredHeight
            daysLayout.layoutParams = layout
        }
    }
}
