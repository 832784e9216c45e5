/*
 * Shows one week of the home page: a row of days and the task list for the chosen day, fed by a
 * HomePageWeekViewModel scoped to this fragment. onViewCreated wires both adapters and three
 * observers. Each weekDays emission refills the day row and sets selectedIndex to the day flagged
 * selected, and each selectedIndex change pulls that day's tasks from the days adapter into the
 * task list. Tapping a task writes a domain into the activity-scoped BottomBarViewModel. When that
 * view model reports no bottom bar, the selection is read again from the days adapter, and
 * onResume reloads the week for the fragment's date and reports the screen.
 */
package com.evvolor.app.hp

import android.os.Bundle
import android.view.View

import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.hp.adapter.HpDaysAdapter
import com.evvolor.app.hp.adapter.HpTasksAdapter
import com.evvolor.app.hp.bottomBar.BottomBarType
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.hp.model.HpTask
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView
import com.evvolor.app.view.DividerItemDecoration
import com.evvolor.core.utils.Utils

@Keep
class HomePageWeekFragment : DayFragment(R.layout.fragment_hp_week) {
    private lateinit var hpTasksAdapter: HpTasksAdapter
    private lateinit var hpDaysAdapter: HpDaysAdapter
    private lateinit var homePageDayViewModel: HomePageWeekViewModel
    private lateinit var bottomBarViewModel: BottomBarViewModel
    /**
     * Server-format string of the day being shown; it starts as this fragment's date and is
     * replaced by each tapped day, so the name reported in onResume follows the last tap.
     */
    private lateinit var dayDate: String

    override fun getSegmentTag(): ArrayList<String> = arrayListOf("home-page")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homePageDayViewModel = ViewModelProvider(this).get(HomePageWeekViewModel::class.java)
        // Activity scope shares this instance with the other screens the activity hosts, so task
        // taps and bottom-bar state pass through it.
        bottomBarViewModel = ViewModelProvider(requireActivity()).get(BottomBarViewModel::class.java)
        dayDate = Utils.convertDateToServerString(date)
        // The click callback gets a pair of the tapped day and its position; writing the position
        // into selectedIndex triggers the task-list observer below.
        hpDaysAdapter = HpDaysAdapter {
            dayDate = it.first.date
            homePageDayViewModel.selectedIndex.value = it.second
        }.also {
            requireView().findViewById<RecyclerView>(R.id.daysOfWeekRV).adapter = it
        }
        hpTasksAdapter = HpTasksAdapter {
            navigateToDomain(it)
        }.also {
            requireView().findViewById<EvvolorRecyclerView>(R.id.dailyTasksRv).adapter = it
            requireView().findViewById<EvvolorRecyclerView>(R.id.dailyTasksRv).useExposedEvent = false
            requireView().findViewById<EvvolorRecyclerView>(R.id.dailyTasksRv).segmentTag = getSegmentTag()
        }

        requireView().findViewById<RecyclerView>(R.id.dailyTasksRv).addItemDecoration(DividerItemDecoration(
            context,
            60,
            R.drawable.line_divider_p_1_2
        ))

        homePageDayViewModel.weekDays.observe(viewLifecycleOwner) {
            // A null week is ignored. Otherwise the parent is given this fragment's date first,
            // and it must be an HpWeeksFragment because the cast throws for anything else.
            if (it != null) {
                (parentFragment as HpWeeksFragment).setDates(date)
                hpDaysAdapter.submitList(it.toMutableList())
                // indexOfFirst yields -1 when no day is flagged selected, and the selectedIndex
                // observer skips that value.
                homePageDayViewModel.selectedIndex.value =
                    it.indexOfFirst { it.selected }
            }
        }

        //calculate tasks to show each time the items or selected index changes
        homePageDayViewModel.selectedIndex.observe(viewLifecycleOwner) { selectedIndex ->
                if (hpDaysAdapter.isNotEmpty()){
                    // Tasks are swapped only once the day row has items, and -1 leaves the current
                    // list in place.
                    if (selectedIndex!=null && selectedIndex==-1)return@observe
                    hpTasksAdapter.submitList(hpDaysAdapter.getTasks(selectedIndex))
                }
        }

        // Only the None type touches the selection; other bottom-bar types leave it alone.
        bottomBarViewModel.bottomBarType.observe(viewLifecycleOwner) {bottomBarType ->

            if (bottomBarType==BottomBarType.None){
                //no bottom bar is shown, so refresh the selected day from the adapter
                homePageDayViewModel.selectedIndex.value =
                    hpDaysAdapter.updateSelectedItem()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads every domain's week data each time the fragment comes back, which in turn makes
        // weekDays emit again.
        homePageDayViewModel.setDate(date)

        // A null activity counts as zero fragments, so the screen is still reported in that case.
        val fragments = activity?.supportFragmentManager?.fragments
        //report the screen only while at most two fragments are attached to the activity
        if ((fragments?.size ?: 0) <= 2) {
            Segment.reportScreen("Home - $dayDate")
        }

    }

    private fun navigateToDomain(type: HpTask.Type) {
        // The when is used as an expression, so every HpTask.Type must map to a domain for this to
        // compile.
        bottomBarViewModel.domainType.value  = when (type) {
            HpTask.Type.BGM -> SelectedDomain.Bgm
            HpTask.Type.Activity -> SelectedDomain.Activity
            HpTask.Type.Medication -> SelectedDomain.Meds
            HpTask.Type.Weight -> SelectedDomain.Weight
            HpTask.Type.Nutrition -> SelectedDomain.Meals
        }
    }

    override fun getScreenName(): String? = null
}
