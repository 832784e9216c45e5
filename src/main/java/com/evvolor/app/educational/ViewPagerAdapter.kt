/*
 * Builds the education pager's pages from the mode chosen by EducationalDomainFragment. A mode of
 * -1 gives two pages, lessons then library, and any other value gives one page.
 */
package com.evvolor.app.educational

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.evvolor.app.educational.content.view.EducationalLibraryFragment
import com.evvolor.app.educational.lessons.view.EducationalLessonsFragment

internal class ViewPagerAdapter(fragment: Fragment, private val fragCount: Int) :
    FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return if (fragCount == -1) 2 else 1
    }

    override fun createFragment(position: Int): Fragment {
        // When the mode is fixed, the position is ignored and the mode alone picks the page.
        // Values other than 0 and 1 fall back to lessons.
        return if (fragCount != -1) {
            when(fragCount) {
                0 -> EducationalLessonsFragment()
                1 -> EducationalLibraryFragment()
                else -> EducationalLessonsFragment()
            }
        } else {
            when(position) {
                0 -> EducationalLessonsFragment()
                1 -> EducationalLibraryFragment()
                else -> EducationalLessonsFragment()
            }
        }
    }
}
