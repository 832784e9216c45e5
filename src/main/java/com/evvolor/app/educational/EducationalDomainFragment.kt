/*
 * Hosts the education hub. When the view is created, it checks which content sources have anything
 * to show, picks a ViewPager2 layout from the result and sets up the tab strip only when both
 * lessons and articles exist. fragCount carries the chosen layout to ViewPagerAdapter. onResume
 * looks up the tabs view, so it depends on onViewCreated having run first.
 */
package com.evvolor.app.educational

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.viewpager2.widget.ViewPager2

import com.evvolor.app.R
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.educational.content.managers.EducationalLibraryManager
import com.evvolor.app.educational.lessons.view.EducationalLessonsFragment
import com.evvolor.app.presentation.common.view.EvvolorTabLayout
import com.evvolor.app.util.AppUtils

@StabilityInferred(parameters = 0)
class EducationalDomainFragment : DomainFragment(com.abbott.adc.freestyle.mfs.us.R.layout.educational_domain_fragment) {

    private var hasArticles: Boolean = false
    private var hasLessons: Boolean = false
    /**
     * A value of -1 means both pages, 0 means lessons only and 1 means articles only. It is
     * recomputed in every onViewCreated.
     */
    private var fragCount: Int = -1

    override fun getAppScreenName(): String {
        return "Education hub"
    }

    override fun getSegmentTag(): ArrayList<String> {
        return arrayListOf("educational_content")
    }

    override fun getScreenName(): String {
        return "Educational Screen"
    }

    override fun getTitle(): String {
        return "Lessons_center_header"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hasLessons = EducationalLessonsFragment.hasLessons()
        hasArticles = EducationalLibraryManager.showContent()
        // For example, articles present with no lessons gives 1, so the pager holds only the
        // library page. Both present, or neither present, gives -1, and the adapter then builds
        // two pages.
        fragCount = if(hasArticles && !hasLessons) 1 else if(hasLessons && !hasArticles) 0 else -1
        // Swiping is off, so pages change only through the tab strip.
        requireView().findViewById<ViewPager2>(R.id.educationVP).isUserInputEnabled = false
        requireView().findViewById<ViewPager2>(R.id.educationVP).adapter = ViewPagerAdapter(this, fragCount)
        if (hasArticles && hasLessons) {
            requireView().findViewById<EvvolorTabLayout>(R.id.tabs).segmentTag = getSegmentTag()
            requireView().findViewById<EvvolorTabLayout>(R.id.tabs).setLayoutMediator(requireView().findViewById<ViewPager2>(R.id.educationVP)) { position ->
                when (position) {
                    0 -> "Lessons_subheader"
                    1 -> "Articles_subheader"
                    else -> ""
                }
            }
        } else
            AppUtils.hide(requireView().findViewById<EvvolorTabLayout>(R.id.tabs))
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EvvolorTabLayout>(R.id.tabs).reportOnExposed()
    }

    companion object
}
