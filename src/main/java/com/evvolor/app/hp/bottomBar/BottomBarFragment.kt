/*
 * Builds the home screen's bottom tab bar and keeps its highlight in step with a
 * BottomBarViewModel shared across the activity. On view creation it resolves the primary domain,
 * pairs four tab views with a bar type and an analytics name, and sets the domain tab's icon and
 * text. Clicks write the tab's type into bottomBarType. Both observed LiveData values then select
 * only the tab whose type matches. The plus button opens an actions sheet, and analytics calls
 * report the bar's exposure and each press.
 */
package com.evvolor.app.hp.bottomBar

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.IAnalytics
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.core.dictionary.DictionaryTextView
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.bottom_bar_fragment.*

class BottomBarFragment : Fragment(R.layout.bottom_bar_fragment), IAnalytics {

    private lateinit var bottomBarViewModel: BottomBarViewModel
    private lateinit var primaryDomain: BottomBarType.PrimaryDomain

    private data class Tab(val view: DictionaryTextView, val type: BottomBarType, val name: String)
    private lateinit var tabs: ArrayList<Tab>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Taking the model from the activity's provider means every fragment of that activity that
         * does the same shares this instance and its tab state.
         */
        bottomBarViewModel = ViewModelProvider(requireActivity()).get(BottomBarViewModel::class.java)
        primaryDomain = BottomBarType.getPrimaryDomain(context)
        /**
         * List order is the index sent to analytics, so the domain tab reports index 2. Its name
         * is the enum constant's name, such as "Activity".
         */
        tabs = arrayListOf(
            Tab(home_tab, BottomBarType.None, "Home"),
            Tab(journey_tab, BottomBarType.Goals, "My Journey"),
            Tab(domain_tab, BottomBarType.Domain, primaryDomain.name),
            Tab(more_tab, BottomBarType.More, "More"),
        )

        initPrimaryDomainTab()

        bottomBarViewModel.bottomBarType.observe(viewLifecycleOwner,
            {
                tabs.forEach { tab ->
                    tab.view.isSelected = it == tab.type // set selection on tab
                }
            })

        /**
         * navigateTo sets this to More without touching bottomBarType, so More can be highlighted
         * while the shown content stays as it was.
         */
        bottomBarViewModel.bottomBarTypeForMarking.observe(viewLifecycleOwner,
            {
                tabs.forEach { tab ->
                    tab.view.isSelected = it == tab.type // set selection on tab
                }
            })

        tabs.forEachIndexed { index, tab ->
            if (tab.type == BottomBarType.None)
                // Selects Home at once; the observers replace this with the current LiveData value
                // once the view lifecycle becomes active.
                tab.view.isSelected = true

            tab.view.setOnClickListener {
                // Setting the value re-runs the bottomBarType observer, which moves the highlight
                // to this tab.
                bottomBarViewModel.bottomBarType.value = tab.type // set tab type on click
                reportTabBarItemPressed(index)
            }
        }

        plusBtn.setOnClickListener {
            BottomSheetActions().show(childFragmentManager, "BottomSheetActions")
            AnalyticsUtils.reportButton("plus button", segmentTag = getSegmentTag())
        }
        reportTabBarExposed()
    }

    override fun getSegmentTag() = arrayListOf("tab_bar")

    private fun reportTabBarExposed() {
        // This local list of names shadows the tabs field for the rest of the method.
        val tabs = tabs.map { it.name }
        AnalyticsUtils.reportTabBarExposed("homepage_tab_bar", ArrayList(tabs), getSegmentTag())
    }

    private fun reportTabBarItemPressed(index: Int) {
        AnalyticsUtils.reportTabBarItemPressed("homepage_tab_bar", tabs[index].name, index, getSegmentTag())
    }

    private fun initPrimaryDomainTab() {
        // The domain tab shows its icon above the text because the drawable goes in the top slot.
        val icon = ContextCompat.getDrawable(requireContext(), primaryDomain.icon ?: 0)
        domain_tab.setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null)
        domain_tab.setTextKey(primaryDomain.textKey ?: "")
    }
}
