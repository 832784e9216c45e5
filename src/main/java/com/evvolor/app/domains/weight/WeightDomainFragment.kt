/*
 * Shows the weight domain screen. WeightViewModel LiveData fills the weekly swish view, goal
 * progress view and tov view, and a two-page pager holds the weight and waist pages. A deep-link
 * LOG action opens either the weight or the waist report bottom sheet. When hosted with a layout
 * other than its own, the fragment hides its action bar and publishes the tip row's bottom edge to
 * an activity-scoped FragmentsScreenHeightModel. Each resume passes today's date to the view
 * model.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.tabs.TabLayoutMediator
import com.evvolor.app.adapters.FragmentsPagerAdapter
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.deeplink.model.Domain
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.waist.SuccessfulWaistReportBottomSheet
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.features.CircumferenceFeature
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.lib.WeightProgressViewAdapter
import com.evvolor.app.model.FragmentsScreenHeightModel
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.tips.DomainTips
import com.evvolor.app.tips.weight
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary
import kotlinx.android.synthetic.main.action_bar_fragment.actionBarParent
import kotlinx.android.synthetic.main.fragment_weight_domain.*
import java.util.Date

open class WeightDomainFragment(
    private val contentLayout: Int = R.layout.fragment_weight_domain
) : DomainFragment(contentLayout) {
    // Set when hosted with a layout other than the weight domain's own
    private var isFromGoalFragment = false
    /**
     * Only the default layout reports a screen name; any other content layout yields null.
     */
    override fun getAppScreenName(): String? {
        return if (contentLayout == R.layout.fragment_weight_domain) "Weight Domain" else null
    }

    private lateinit var weightViewModel: WeightViewModel
    lateinit var fragmentsScreenHeightModel: FragmentsScreenHeightModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any layout other than the default counts as embedded, which sets the flag that later
        // enables the layout listener.
        if (contentLayout != R.layout.fragment_weight_domain) {
            actionBarParent.hide()
            isFromGoalFragment = true
        }
        // With the circumference feature closed, only the tab strip is hidden; the pager below
        // still receives both pages.
        if (!CircumferenceFeature.isOpen()) {
            weightTabsFragment?.hide()
        }

        // Scoped to the activity, so fragments in the same activity share this instance and can
        // read the published height.
        fragmentsScreenHeightModel =
            ViewModelProvider(requireActivity())[FragmentsScreenHeightModel::class.java]

        // Scoped to this fragment, while every observer below uses viewLifecycleOwner so updates
        // stop when the view is destroyed.
        weightViewModel = ViewModelProvider(this).get(WeightViewModel::class.java)
        weightViewModel.progressWeightData.observe(viewLifecycleOwner) {
            swishView.setWeightData(
                it.weeklyWeightGoal,
                it.hasMeasurementThisWeek
            )
        }
        weightViewModel.weightGoalProgress.observe(viewLifecycleOwner) { goalProgressWeightData ->
            if (goalProgressWeightData != null && (goalProgressWeightData.weightLossGoal ?: 0.0f) > 0.0f)
                progressWeightView?.let {
                    WeightProgressViewAdapter.initData(
                        it,
                        goalProgressWeightData
                    )
                }
            else
                progressWeightView?.hide()
        }
        weightTip?.setTipRow(DomainTips.weight(), childFragmentManager)

        weightViewModel.tovStatus.observe(viewLifecycleOwner) {
            // A null status is skipped, so the view keeps whatever it last showed.
            it?.let {
                tovView?.setTovData(it)
            }
        }

        weightFragmentsPager?.let { viewPager2 ->
            val adapter = FragmentsPagerAdapter(childFragmentManager, lifecycle).apply {
                addFragment(WeightPagerFragment())
                addFragment(WaistPagerFragment())
            }
            // Swiping is disabled, so pages change only by selecting a tab.
            viewPager2.isUserInputEnabled = false
            viewPager2.adapter = adapter
            // Position 0 gets the "Weight_tab" text and any other position gets
            // "Circumference_tab", matching the order in which the pages were added.
            TabLayoutMediator(
                weightTabsFragment, viewPager2
            ) { tab, position ->
                tab.text =
                    Dictionary.get(
                        if (position == 0) "Weight_tab"
                        else "Circumference_tab"
                    )
            }.attach()
        }


        tovView?.setOnTovClick {
            // Meals, Activity and Meds keys switch the bottom bar domain, WeightLog opens the
            // weight report sheet, and any other key does nothing.
            when (it) {
                SelectedDomain.Meals.key -> {
                    bottomBarViewModel.domainType.value = SelectedDomain.Meals
                }
                SelectedDomain.Activity.key -> {
                    bottomBarViewModel.domainType.value = SelectedDomain.Activity
                }
                SelectedDomain.Meds.key -> {
                    bottomBarViewModel.domainType.value = SelectedDomain.Meds
                }
                SelectedDomain.WeightLog.key -> {
                    openReportWeightMenuBottomSheet()
                }
            }
        }
        edContent?.let { listView ->
            EducationalRecommendationsManager.apply {
                // Pending data is applied before the subscription is made.
                applyPendingData()
                listView.setOnViewAllClickListener {
                    bottomBarViewModel.navigateTo(SelectedDomain.Educational)
                }
                // Recommendations for the Weight screen replace the list data on each emission
                // while the view lifecycle is active.
                subscribeToContent(
                    EducationalContentScreen.Weight,
                    viewLifecycleOwner
                ) { recommendations ->
                    listView.setData(recommendations)
                }
            }
        }

        if (isFromGoalFragment) {
            // Publish the tip row's bottom edge once it has been laid out
            weightTip?.let {
                it.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself on its first call, so the height is
                        // published once, after the first layout pass.
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // View.bottom is the bottom edge in pixels relative to the tip row's
                        // parent.
                        fragmentsScreenHeightModel.weightDomainHeight.value = it.bottom

                    }
                })
            }
        }
    }

    override fun handleRedirect() {
        super.handleRedirect()
        val args = arguments
        if (args != null) {
            // The block is handed to Action.runOnAction with Action.LOG. A "domain" argument equal
            // to the circumference key opens the waist sheet, while any other or missing value
            // opens the weight sheet.
            Action.runOnAction(
                args,
                Action.LOG
            ) {
                if (args.getString("domain") == Domain.CIRCUMFERENCE.key) {
                    openReportWaistMenuBottomSheet()
                } else {
                    openReportWeightMenuBottomSheet()
                }
            }
        }
    }

   private fun openReportWeightMenuBottomSheet() {
        // The sheet is shown on the child fragment manager under the tag "ReportWeight".
        ReportWeightMenuBottomSheet()
            .run { show(this@WeightDomainFragment.childFragmentManager, "ReportWeight") }
    }

    private fun openReportWaistMenuBottomSheet() {
        // The picker opens only when the "CIRCUMFERENCE" preference is true; it defaults to false,
        // in which case nothing is shown.
        if (evvolorPreferences.getBoolean("CIRCUMFERENCE", false)) {
            BottomSheetHelpers.openBottomSheetCmAndInchPicker(
                childFragmentManager,
                Dictionary.get("Circumference_picker_title", "Waist"),
                "waist"
            ) { circumferenceValue ->
                SuccessfulWaistReportBottomSheet()
                    .apply {
                        // Only the picker's lastValue is passed on, under the key "value".
                        arguments = bundleOf("value" to circumferenceValue.lastValue)
                    }.run {
                        show(this@WeightDomainFragment.childFragmentManager, "waist")
                    }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Today's date is passed again on every resume, so the week is based on the day the screen
        // reappears.
        weightViewModel.setWeekDates(Date())
    }

    /**
     * Returns a dictionary key rather than display text.
     */
    override fun getTitle() = "Weight_domain_header"
}
