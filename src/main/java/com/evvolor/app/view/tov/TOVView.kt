/*
 * A carousel that moves its pager forward every 7 seconds while attached to a window, wrapping
 * from the last page to the first. One runnable advances the page and reposts itself. Touching the
 * pager pauses the cycle, and lifting the finger restarts the full delay. Items go through
 * TovAdapter, and dots show only when there is more than one item.
 */
package com.evvolor.app.view.tov

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import kotlinx.android.synthetic.main.tov_view.view.*

@SuppressLint("ClickableViewAccessibility")
class TOVView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private var adapter: TovAdapter
    private val mHandler = Handler(Looper.getMainLooper())
    private lateinit var runner: Runnable

    init {
        inflate(context, R.layout.tov_view, this)
        adapter = TovAdapter()
        tovPager.adapter = adapter
        dotsIndicator.attachTo(tovPager)
        runner = Runnable {
            gotoNext()
            startAnimation()
        }

        // Returning false leaves the touch to the pager so swiping still works; only down and up
        // events are acted on.
        tovPager.getChildAt(0).setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                stopAnimation()
            } else if (event?.action == MotionEvent.ACTION_UP) {
                startAnimation()
                Segment.reportButton("JITAI scroll")
            }
            false
        }
    }

    fun gotoNext() {
        if (adapter.itemCount > 0) {
            // With 3 items, page 2 goes to 0; the itemCount check avoids a modulo by zero on an
            // empty list.
            tovPager.currentItem = (tovPager.currentItem + 1) % adapter.itemCount
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    fun startAnimation() {
        // Clearing first keeps at most one pending advance, so repeated calls restart the delay
        // instead of stacking timers.
        stopAnimation()
        mHandler.postDelayed(runner, 7000)
    }

    fun stopAnimation() {
        mHandler.removeCallbacksAndMessages(null)
    }

    fun setTovData(tovListModel: List<TovModel>) {
        adapter.submitList(tovListModel)
        dotsIndicator.visibility = if (tovListModel.size > 1) VISIBLE else INVISIBLE
        dotsIndicator.refreshDots()
    }

    fun setOnTovClick(onTovClick: (String) -> Unit) {
        adapter.onTovClick = onTovClick
    }
}
