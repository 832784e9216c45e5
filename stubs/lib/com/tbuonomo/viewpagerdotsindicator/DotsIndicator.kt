// Stand-in for com.tbuonomo:dotsindicator (no registry serves it): one dot per page of an attached ViewPager2,
// the current page's dot highlighted; tapping a dot moves the pager when dots are clickable.
package com.tbuonomo.viewpagerdotsindicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

open class DotsIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var dotsColor = Color.LTGRAY
    var selectedDotColor = Color.DKGRAY
    var dotsClickable = true
    private var pager: ViewPager2? = null
    /**
     * Fixed at 8 dp; the library's XML attributes for size and colour are not read here.
     */
    private val dotSize = (8 * resources.displayMetrics.density).toInt()

    init {
        orientation = HORIZONTAL
    }

    fun attachTo(viewPager2: ViewPager2) {
        pager = viewPager2
        viewPager2.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = refreshDots()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = refreshDots()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = refreshDots()
        })
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = selectDot(position)
        })
        refreshDots()
    }

    fun refreshDots() {
        val viewPager = pager ?: return
        removeAllViews()
        repeat(viewPager.adapter?.itemCount ?: 0) { index ->
            addView(View(context).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
                setOnClickListener { if (dotsClickable) viewPager.setCurrentItem(index, true) }
            }, LayoutParams(dotSize, dotSize).apply { marginStart = dotSize / 2; marginEnd = dotSize / 2 })
        }
        selectDot(viewPager.currentItem)
    }

    /**
     * The selected dot only changes colour, without the library's widening that follows the
     * scroll.
     */
    private fun selectDot(position: Int) {
        for (i in 0 until childCount) {
            ((getChildAt(i).background) as GradientDrawable).setColor(if (i == position) selectedDotColor else dotsColor)
            getChildAt(i).isSelected = i == position
        }
    }
}
