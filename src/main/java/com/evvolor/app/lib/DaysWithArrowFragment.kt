/*
 * Pager fragment whose pages are instances of the DayFragment subclass E, created by reflection
 * and fed by a DaysPagerAdapter. Each onResume passes the current dateStart to the adapter and
 * rebuilds its list.
 */
package com.evvolor.app.lib

import androidx.annotation.LayoutRes
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.evvolor.app.R
import java.lang.reflect.ParameterizedType
import java.util.Date

/** Pager with arrows that shows one day or one week per page,
 * based on [PageWithArrowFragment]
 */
abstract class DaysWithArrowFragment<E: DayFragment>(
    open var dateStart: Date? = null, val weeks: Boolean = false,
    @LayoutRes layoutId: Int = R.layout.page_with_arrow) : PageWithArrowFragment(layoutId) {

    @Suppress("UNCHECKED_CAST")
    private fun createFragment(): E {
        // Reads E from the direct superclass, so the concrete subclass must extend this class with
        // a concrete E that has a no-argument constructor.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return (type as Class<E>).newInstance()
    }

    override val createAdapter: FragmentStateAdapter
        get() {
            return DaysPagerAdapter(this,
                { createFragment() },
                { view!!.findViewById<ViewPager2>(R.id.contentViewPager).post {
                    updateLeftRightButton()
                }}, dateStart, weeks)
        }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    fun refresh() {
        (adapter as DaysPagerAdapter).let {
            it.dateStart = dateStart
            it.refresh()
        }
    }
}
