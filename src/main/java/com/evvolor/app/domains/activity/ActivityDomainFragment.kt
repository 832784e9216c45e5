/*
 * Builds the Activity domain screen: a weekly graph, a goal ring with a weekly minutes label, a
 * cross-domain TOV view, educational recommendations and a Health Connect suggestion banner.
 * onViewCreated gets three view models, two scoped to this fragment and two scoped to the host
 * activity, and connects their LiveData to the views for the life of the view. onResume asks the
 * fragment-scoped models to refresh their dates and redraws the Health Connect banner. The
 * banner's state lives in ActivityFeatures and is also pushed to the shared
 * HealthConnectConnectionViewModel. That model's loading flag drives a dialog and another banner
 * refresh.
 */
package com.evvolor.app.domains.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.evvolor.app.R
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.activity.manual.ManualActivityBottomSheet
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.educational.content.view.EducationalRecommendationsView
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.hp.handler.updateHealthConnectData
import com.evvolor.app.lib.DaysPagerAdapter
import com.evvolor.app.lib.SwishView
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.model.FragmentsScreenHeightModel
import com.evvolor.app.onboarding.inapp.OBGoalSuggestionBottomSheet
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.ActivityWeeklyGraphView
import com.evvolor.app.view.tov.TOVView
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.replacePlaceHolder

/**
 * A contentLayout other than the default marks an embedded use inside the goal flow. In that case
 * the action bar is hidden, no screen name is reported, and the height of bottomView is published
 * to the activity-scoped FragmentsScreenHeightModel.
 */
open class ActivityDomainFragment(private val contentLayout: Int = R.layout.fragment_activity_domain) :
    DomainFragment(contentLayout) {

    /**
     * Scoped to this fragment, so it is rebuilt with the fragment and refreshed through
     * setWeekDates in onResume.
     */
    private lateinit var activityGraphViewModel: ActivityWeeklyGraphModel

    private lateinit var activityGoalViewModel: ActivityGoalModel

    /**
     * Scoped to the activity, so other screens see the same loading flag and the same
     * healthConnectStatus.
     */
    private lateinit var healthConnectConnectionViewModel: HealthConnectConnectionViewModel

    lateinit var fragmentsScreenHeightModel: FragmentsScreenHeightModel

    /**
     * Set only in onViewCreated, and only when contentLayout is not the default layout.
     */
    private var isFromGoalFragment = false

    /**
     * Holds the current loading dialog, so a second show request does nothing while it is visible.
     * onDestroyView dismisses it.
     */
    private var loadingDialog: EvvolorLoadingDialog? = null

    /**
     * Returns a name only for the default layout. For the embedded goal-flow layout it returns
     * null.
     */
    override fun getAppScreenName(): String? {
        if (contentLayout == R.layout.fragment_activity_domain) {
            return "Activity Domain"
        }

        return null;
    }

    override fun getTitle(): String {
        return "Activity_domain_header"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The embedded layout keeps the action bar view, so it is hidden here rather than left out
        // of the layout.
        if (contentLayout != R.layout.fragment_activity_domain) {
            AppUtils.hide(view.findViewById<ConstraintLayout>(R.id.actionBarParent))
            isFromGoalFragment = true
        }

        fragmentsScreenHeightModel =
            ViewModelProvider(requireActivity())[FragmentsScreenHeightModel::class.java]

        // The graph and goal models come from this fragment's own provider. The health model comes
        // from requireActivity(), which lets it share loading and status with the host.
        activityGraphViewModel = ViewModelProvider(this)[ActivityWeeklyGraphModel::class.java]
        activityGoalViewModel = ViewModelProvider(this)[ActivityGoalModel::class.java]
        healthConnectConnectionViewModel =
            ViewModelProvider(requireActivity())[HealthConnectConnectionViewModel::class.java]

        // A null emission leaves the graph as it was. The four graph fields are passed straight to
        // the graph view.
        activityGraphViewModel.graphData.observe(viewLifecycleOwner) { graphData ->
            if (graphData != null) {
                val weeklyGraph = view.findViewById<ActivityWeeklyGraphView>(R.id.weeklyGraph)
                weeklyGraph.setGraphView(
                    graphData.dailyProgress,
                    graphData.graphValues,
                    graphData.dailyGoal,
                    graphData.todayIndex
                )
            }
        }

        // A true flag shows a dialog only if none exists or the existing one is hidden. A false
        // flag first rebuilds the wearable banner from the current ActivityFeatures status and
        // then dismisses the dialog.
        healthConnectConnectionViewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading && (loadingDialog == null || loadingDialog?.isShowing == false)) {
                loadingDialog =
                    EvvolorLoadingDialog(requireActivity(), "Loading...").apply { show() }
            } else if (!isLoading) {
                initWearableLayouts()
                loadingDialog?.dismiss()
            }
        }

        activityGoalViewModel.goalStatus.observe(viewLifecycleOwner) {
            val swishView = view.findViewById<SwishView>(R.id.swishView)
            swishView.setActivityData(it)

            // When a goal exists, the click listener is replaced with an empty one, which drops
            // any suggestion listener set by an earlier emission. An empty goal hides the progress
            // bar and makes the ring open the goal suggestion sheet for Activity.
            if (!it.hasEmptyGoal) {
                view.findViewById<SwishView>(R.id.swishView).setOnClickListener {}
            } else {
                val goalProgressbar = view.findViewById<ProgressBar>(R.id.goalProgressbar)
                AppUtils.invisible(goalProgressbar)

                view.findViewById<SwishView>(R.id.swishView).setOnClickListener {
                    OBGoalSuggestionBottomSheet().apply {
                        arguments = bundleOf(
                            "goal_selected" to OBGoalSuggestionBottomSheet.GoalSelected.Activity
                        )
                    }.show(childFragmentManager, "OBGoalSuggestionBottomSheet")
                }
            }

            // Layouts without this label skip all of the minutes formatting for this emission.
            val lblMinAWeek = view.findViewById<DictionaryTextView>(R.id.lblMinAWeek) ?: return@observe

            // Program 1 shows lastWeekGoal as is, with only its digits enlarged 1.6 times. For
            // example, 150 gives "150 " plus the minutes word, with the span covering indices 0 to
            // 3.
            if (it.program == 1) {
                val minuteString = "Goals_activity_min"

                lblMinAWeek.text = SpannableString("${it.lastWeekGoal} ${Dictionary.get(minuteString)}")
                    .apply {
                        setSpan(
                            RelativeSizeSpan(1.6f),
                            0,
                            it.lastWeekGoal.toString().length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                view.findViewById<DictionaryTextView>(R.id.lblTimesAWeek).setTextKey("Goals_activity_week")
            } else if (it.program == 3) {
                val minuteString = "Goals_activity_min"

                lblMinAWeek.text = SpannableString("${it.lastWeekGoal / 5} ${Dictionary.get(minuteString)}")
                    .apply {
                        setSpan(
                            RelativeSizeSpan(1.6f),
                            0,
                            (it.lastWeekGoal / 5).toString().length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                view.findViewById<DictionaryTextView>(R.id.lblTimesAWeek).setTextKey("Goals_activity_times")
            }
        }

        view.findViewById<TextView>(R.id.wearSubTitle)?.apply {

            val result = Dictionary.get("Wearable_suggestion_sub_title")
            // The index of the first "[" in the text is where the device name is expected to begin
            // once replacePlaceHolder has filled it in. The bold span runs from there for
            // deviceName.length characters.
            val sIndex = result.indexOf("[")
            val deviceName = Dictionary.get("Wearable_android_service_name", "Health Connect")

            var stylizedString: CharSequence = if (sIndex != -1) {
                result.replacePlaceHolder(deviceName).let { stringWithoutPlaceholder ->
                    SpannableString(stringWithoutPlaceholder).apply {
                        val typeface =
                            ResourcesCompat.getFont(requireContext(), R.font.sfprodisplay_bold)

                        // For example, a text with "[" at index 8 and the name "Health Connect"
                        // (14 characters) gives a bold span from 8 to 22.
                        setSpan(
                            CustomTypefaceSpan(typeface),
                            sIndex,
                            sIndex + deviceName.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            } else {
                // With no "[" in the text, the fetched text is itself passed to Dictionary.get as
                // a key.
                Dictionary.get(result)
            }

            setText(stylizedString)
        }

        view.findViewById<TextView>(R.id.wearSubTitle)?.apply {

            val result = Dictionary.get("Wearable_suggestion_sub_title")
            val sIndex = result.indexOf("[")
            val deviceName = Dictionary.get("Wearable_android_service_name", "Health Connect")

            var stylizedString: CharSequence = if (sIndex != -1) {
                result.replacePlaceHolder(deviceName).let { stringWithoutPlaceholder ->
                    SpannableString(stringWithoutPlaceholder).apply {
                        val typeface =
                            ResourcesCompat.getFont(requireContext(), R.font.sfprodisplay_bold)

                        setSpan(
                            CustomTypefaceSpan(typeface),
                            sIndex,
                            sIndex + deviceName.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            } else {
                Dictionary.get(result)
            }

            setText(stylizedString)
        }

        val weeklyGraph = view.findViewById<ActivityWeeklyGraphView>(R.id.weeklyGraph)
        // The selected day is an epoch value matched against the pager adapter's list. The pager
        // scrolls, with animation, only when a match is found and the adapter is a
        // DaysPagerAdapter.
        weeklyGraph.getObserveDayGraphSelected().observe(viewLifecycleOwner, { selectedDay ->
            val viewPager = requireView().findViewById<ViewPager2>(R.id.contentViewPager)
            val adapter = viewPager?.adapter as? DaysPagerAdapter

            adapter?.let {
                val indexToScroll = adapter.getCurrentList().indexOfFirst { epochTime ->
                    selectedDay == epochTime
                }

                if (indexToScroll >= 0) {
                    requireView().findViewById<ViewPager2>(R.id.contentViewPager)
                        .setCurrentItem(indexToScroll, true)
                }
            }

        })

        // A null emission leaves the TOV view showing its previous data.
        activityGoalViewModel.tovData.observe(viewLifecycleOwner) { tovData ->
            if (tovData == null) {
                return@observe
            }

            requireView().findViewById<TOVView>(R.id.tovView)?.setTovData(tovData)
        }

        // Selecting Weight, Meals or Meds switches the bottom bar's domain. Any other key is
        // ignored.
        view.findViewById<TOVView>(R.id.tovView)?.setOnTovClick { selected ->
            if (selected == SelectedDomain.Weight.key) {
                bottomBarViewModel.domainType.value = SelectedDomain.Weight
            } else if (selected == SelectedDomain.Meals.key) {
                bottomBarViewModel.domainType.value = SelectedDomain.Meals
            } else if (selected == SelectedDomain.Meds.key) {
                bottomBarViewModel.domainType.value = SelectedDomain.Meds
            }
        }

        view.findViewById<EducationalRecommendationsView>(R.id.edContent)
            ?.let { edRecommendationsView ->
                EducationalRecommendationsManager.applyPendingData()

                edRecommendationsView.setOnViewAllClickListener {
                    bottomBarViewModel.navigateTo(SelectedDomain.Educational)
                }

                EducationalRecommendationsManager.subscribeToContent(EducationalContentScreen.Activity, viewLifecycleOwner) {
                    edRecommendationsView.setData(it)
                }
            }

        // Only the embedded layout reports its height.
        if (isFromGoalFragment) {
            val targetLayoutView = view.findViewById<View>(R.id.bottomView)
            targetLayoutView?.let { v ->
                v.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    // The listener removes itself first so it runs once, after the first layout
                    // pass. It then publishes bottomView's top offset within its parent, in
                    // pixels.
                    override fun onGlobalLayout() {
                        v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        fragmentsScreenHeightModel.activityDomainHeight.value = v.top
                    }
                })
            }
        }
    }

    /**
     * Hides the banner first, then shows it again only for ShowBigBanner, so each call starts from
     * the current ActivityFeatures state. Callers are onResume and the end of loading.
     */
    private fun initWearableLayouts() {
        val wearableSuggestionParent =
            view?.findViewById<ConstraintLayout>(R.id.wearableSuggestionParent)

        wearableSuggestionParent?.let { AppUtils.hide(it) }

        if (ActivityFeatures.shouldShowHealthConnect()) {

            if (ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.ShowBigBanner) {
                wearableSuggestionParent?.let { AppUtils.show(it) }
            } else if (ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.GivePermissions) {
                healthConnectConnectionViewModel.healthConnectStatus.value =
                    ActivityFeatures.healthConnectStatus
            }

            val wearableConfirmSuggestionBtn =
                view?.findViewById<DictionaryButton>(R.id.wearableConfirmSuggestionBtn)

            // Confirming sets ShowBigBanner and asks the host to update Health Connect data. The
            // cast requires the host to be a HomePageActivity; any other host throws
            // ClassCastException.
            wearableConfirmSuggestionBtn?.setOnClickListener {
                ActivityFeatures.healthConnectStatus =
                    ActivityFeatures.HealthConnectStatus.ShowBigBanner

                (requireActivity() as HomePageActivity).updateHealthConnectData()
            }

            val wearableSuggestionClose =
                view?.findViewById<ImageView>(R.id.wearableSuggestionClose)
            // Closing the banner switches the status to GivePermissions in both ActivityFeatures
            // and the shared model, then hides the banner.
            wearableSuggestionClose?.setOnClickListener {
                val status = ActivityFeatures.HealthConnectStatus.GivePermissions
                ActivityFeatures.healthConnectStatus = status

                healthConnectConnectionViewModel.healthConnectStatus.value = status

                view?.findViewById<ConstraintLayout>(R.id.wearableSuggestionParent)
                    ?.let { AppUtils.hide(it) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses a dialog still showing when the view goes away, since the loading observer
        // stops with the view lifecycle.
        loadingDialog?.dismiss()
    }

    /**
     * Each return to the screen refreshes the graph week and goal date, and redraws the banner
     * from the current ActivityFeatures status.
     */
    override fun onResume() {
        super.onResume()

        activityGraphViewModel.setWeekDates()
        activityGoalViewModel.updateDate()
        initWearableLayouts()
    }

    override fun handleRedirect() {
        super.handleRedirect()

        // A LOG action in the arguments opens the manual activity entry sheet on the activity's
        // fragment manager.
        arguments?.let {
            Action.runOnAction(it, Action.LOG) {
                ManualActivityBottomSheet().show(
                    requireActivity().supportFragmentManager, "ManualActivity"
                )
            }
        }
    }
}
