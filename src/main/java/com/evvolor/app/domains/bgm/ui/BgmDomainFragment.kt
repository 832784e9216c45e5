/*
 * Shows the blood glucose domain screen: a two-page pager of measurement and graph fragments
 * switched by tabs, a summary view fed with today's readings, and an educational content block.
 * Both view models are scoped to the activity, so their state is shared with sibling fragments. An
 * info click stored in the domain view model starts an animated scroll, and when the scroll
 * completes it writes a finished state back into the same LiveData.
 */
package com.evvolor.app.domains.bgm.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evvolor.app.adapters.FragmentsPagerAdapter
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.deeplink.model.Action.Companion.runOnAction
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.bgm.BGMDomainViewModel
import com.evvolor.app.domains.bgm.BGMDomainViewModel.InfoClickedState
import com.evvolor.app.domains.bgm.model.BgmGraphViewModel
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.dp
import com.evvolor.bgm.BgmFeatures
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import kotlinx.android.synthetic.main.action_bar_fragment.actionBarParent
import kotlinx.android.synthetic.main.fragment_bgm_domain.*
import java.util.Date

/**
 * Open so that subclasses can pass another layout; any layout other than the default hides the
 * action bar and reports a null screen name.
 */
open class BgmDomainFragment(
    private val contentLayout: Int = R.layout.fragment_bgm_domain
) : DomainFragment(contentLayout) {

    private lateinit var bgmDomainViewModel: BGMDomainViewModel
    private lateinit var bgmGraphViewModel: BgmGraphViewModel

    override fun getAppScreenName(): String? = when (contentLayout) {
        R.layout.fragment_bgm_domain -> "BGM Domain"
        else -> null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Taken from the activity rather than the fragment, so the child pages see the same
        // instances as this fragment.
        bgmDomainViewModel = ViewModelProvider(requireActivity()).get(BGMDomainViewModel::class.java)
        bgmGraphViewModel = ViewModelProvider(requireActivity()).get(BgmGraphViewModel::class.java)

        if (contentLayout != R.layout.fragment_bgm_domain) {
            AppUtils.hide(actionBarParent)
        }

        val adapter = FragmentsPagerAdapter(childFragmentManager, lifecycle)
        adapter.addFragment(BgmMeasurementsFragment())
        adapter.addFragment(GraphBgmFragment())
        // Swiping is disabled, so pages change only through the tabs.
        bgmFragmentsPager.isUserInputEnabled = false
        bgmFragmentsPager.adapter = adapter

        // Position 0 gets the measurement label and any other position the review label, which
        // matches the order the two fragments were added.
        TabLayoutMediator(bgmTabsFragment, bgmFragmentsPager) { tab, pos ->
            tab.text = Dictionary.get(if (pos == 0) "Bg_measurement_tab" else "Bg_review_tab")
        }.attach()

        bgmTabsFragment.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Selecting the second tab always resets the graph period to Day, whatever period
                // was chosen before.
                if (tab?.position == 1) {
                    bgmGraphViewModel.periodButtons.value = BgmGraphViewModel.PeriodButtons.Day
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        bgmDomainViewModel.bgmDayViewModel.todayBGMs.observe(viewLifecycleOwner, {
            // Only the count of today's readings is passed, together with the reporting settings
            // read from BgmFeatures.
            swishView.setBgData(it.size, BgmFeatures.getReportingDays(), BgmFeatures.getMinReadings(), BgmFeatures.getWeeksToReport())
        })


        bgmDomainViewModel.jitaiList.observe(viewLifecycleOwner, {
            // The safe call lets layouts without this view skip the update.
            tovView?.setTovData(it)
        })

        bgmDomainViewModel.infoViewClicked.observe(viewLifecycleOwner, {
            // anim writes the ScrollFinished states back into this same LiveData, so they arrive
            // here, fall into the empty else branch and do not start another scroll.
            when (it) {
                InfoClickedState.GraphClicked -> {
                    // Targets a point 20 dp below the bottom edge of the summary view.
                    anim(swishView.bottom + dp(20), InfoClickedState.ScrollFinishedForGraph)
                }
                InfoClickedState.RangeClicked -> {
                    anim(scrollChild.bottom, InfoClickedState.ScrollFinishedForRange)
                }
                else -> {}
            }
        })

        edContent?.apply {
            EducationalRecommendationsManager.applyPendingData()
            setOnViewAllClickListener {
                bottomBarViewModel.navigateTo(SelectedDomain.Educational)
            }
            EducationalRecommendationsManager.subscribeToContent(
                EducationalContentScreen.BG,
                viewLifecycleOwner
            ) { contentReco ->
                setData(contentReco)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen sets the current day, formatted with
        // the server date format.
        bgmDomainViewModel.setDate(Utils.dateFormatterServer.format(Date()))
    }

    // Scrolls to y, then reports the finished state back to the view model.
    private fun anim(y: Int, kind: InfoClickedState) {
        scrollParent.run {
            // Animates the parent's scrollY property from its current value to y over 400 ms.
            ObjectAnimator.ofInt(this, "scrollY", y).apply {
                duration = 400
                start()
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // Only a completed scroll reports back; a cancelled one leaves the clicked
                    // state unchanged.
                    override fun onAnimationEnd(animation: Animator) {
                        bgmDomainViewModel.infoViewClicked.value = kind
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
            }
        }
    }

    override fun handleRedirect() {
        super.handleRedirect()

        // The report bottom sheet opens only when the arguments carry the LOG action, and it is
        // shown on the activity's fragment manager rather than this fragment's child manager.
        arguments?.runOnAction(Action.LOG) {
            ReportBgmMenuBottomSheet().show(requireActivity().supportFragmentManager, "ReportBgm")
        }
    }

    override fun getTitle(): String {
        return "BGM_domain_title"
    }

    override fun getActionBarColor(): Int {
        return R.color.status_bar_color
    }
}
