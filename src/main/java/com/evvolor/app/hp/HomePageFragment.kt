/*
 * Builds the home screen: weekly goal progress, educational recommendations, a meal-mate banner
 * and a notification icon. onCreateView inflates the layout and, when a preference flag is set,
 * moves the educational block above the goals block. onViewCreated then gets a fragment-scoped
 * HomePageViewModel and an activity-scoped BottomBarViewModel, and binds observers to the view
 * lifecycle. The progress ring, percentage text and goals list are all redrawn from each goalsList
 * emission. The bottom-bar model is shared with the activity, so the "view all" and notification
 * icon handlers can switch the selected domain outside this fragment.
 */
package com.evvolor.app.hp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.educational.content.view.EducationalRecommendationsView
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.hp.adapter.GoalsAdapter
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.hp.handler.HPAnalyticsHandler
import com.evvolor.app.hp.model.WeeklyGoalData
import com.evvolor.app.hp.model.WeeklyGoals
import com.evvolor.app.notification.NotificationCenterIcon
import com.evvolor.app.presentation.nutrition.view.craving.MealMateBottomSheet
import com.evvolor.app.view.CardWithRoundedCorners
import com.evvolor.core.dictionary.DictionaryTextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date

class HomePageFragment : AnalyticsFragment(R.layout.fragment_hp) {
    private lateinit var goalViewModel: HomePageViewModel
    private lateinit var bottomBarViewModel: BottomBarViewModel
    private lateinit var activityGoalViewModel: ActivityGoalModel

    override fun getSegmentTag(): ArrayList<String> = arrayListOf("home-page")
    override fun getAppScreenName(): String = "Home Page"
    override fun getScreenName(): String = "Home Container"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated by hand rather than through the layout passed to the superclass constructor, so
        // the constraints can be changed before the view is returned.
        val view = inflater.inflate(R.layout.fragment_hp, container, false)

        val logoContainer = view.findViewById<ConstraintLayout>(R.id.logoContainer)
        val edContent = view.findViewById<View>(R.id.edContent)
        val goalsContainer = view.findViewById<View>(R.id.fragment_goals)

        // When true, the order becomes logo, then educational content, then goals. The casts below
        // need both views to be direct children of a ConstraintLayout; any other parent throws
        // ClassCastException.
        if (evvolorPreferences.getBoolean("OF_EDUCATION_DISPLAY_ON_TOP", false)) {
            edContent.apply {
                // The changed params are assigned back to layoutParams so the view picks up the
                // new constraint on the next layout pass.
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = logoContainer.id
                }
            }

            goalsContainer.apply {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = edContent.id
                }
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        goalViewModel = ViewModelProvider(this).get(HomePageViewModel::class.java)
        activityGoalViewModel = ViewModelProvider(this).get(ActivityGoalModel::class.java)
        // This model is scoped to the activity, not to this fragment, so navigateTo calls reach
        // the holder of the bottom bar.
        bottomBarViewModel = ViewModelProvider(requireActivity()).get(BottomBarViewModel::class.java)

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and are not
        // registered twice after the view is recreated.
        goalViewModel.goalsList.observe(viewLifecycleOwner) { goals: List<WeeklyGoalData> ->
            val totalProgress = WeeklyGoals.getTotalProgress(goals)

            // The dot is drawn only while progress is below 100, and the ring's maximum is fixed
            // at 100, so the value is read as a percentage.
            requireView().findViewById<CircularProgressIndicator>(R.id.pvProgressbar)
                .also { it.shouldDrawDot = totalProgress < 100 }
                .setProgress(totalProgress, 100.toDouble())

            // toInt truncates, so 99.7 shows as "99%" while the ring still has its dot.
            requireView().findViewById<DictionaryTextView>(R.id.totalProgressText)
                .text = "${totalProgress.toInt()}%"

            // A new adapter is built from the full list on every emission rather than updating the
            // existing one.
            requireView().findViewById<RecyclerView>(R.id.weeklyGoalsRV)
                .adapter = GoalsAdapter(goals)
        }

        initRecommendationView()

        val mealMateBanner = view.findViewById<CardWithRoundedCorners>(R.id.mealMateBanner)
        mealMateBanner.isVisible = MealFeatures.isMealMateEnabled()
        mealMateBanner.setOnClickListener {
            Segment.reportButton("start craver")
            MealMateBottomSheet().show(childFragmentManager, "Meal Mate")
        }

        setupNotificationButton()
        with(HPAnalyticsHandler) { subscribeToFeedItemsExposures() }
    }

    private fun initRecommendationView() {
        val edContentView = requireView().findViewById<EducationalRecommendationsView>(R.id.edContent)
        edContentView?.apply {
            setOnViewAllClickListener {
                // Goes through the shared bottom-bar model, so the host switches to the
                // Educational domain.
                bottomBarViewModel.navigateTo(SelectedDomain.Educational)
            }

            EducationalRecommendationsManager.subscribeToContent(
                EducationalContentScreen.Homepage,
                viewLifecycleOwner
            ) {
                // The flag is read again on each delivery, so content stays hidden until it
                // becomes true and then appears on the next emission.
                if (evvolorPreferences.getBoolean("KEY_FINISH_POST_OB", false)) {
                    setData(it)
                }
            }

            // Matches the reordering in onCreateView: the separator is hidden only when the
            // educational block sits at the top.
            if (evvolorPreferences.getBoolean("OF_EDUCATION_DISPLAY_ON_TOP", false)) {
                hideSeparator()
            } else {
                showSeparator()
            }
        }
    }

    /**
     * Both subscriptions go to the same icon: one for incoming notifications, tied to the view
     * lifecycle, and one that routes taps through the shared bottom-bar model.
     */
    private fun setupNotificationButton() {
        requireView().findViewById<NotificationCenterIcon>(R.id.notificationCenter)
            .subscribeToNewNotifications(this, viewLifecycleOwner)

        requireView().findViewById<NotificationCenterIcon>(R.id.notificationCenter)
            .subscribeToDomainNavigation(bottomBarViewModel, this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen on a later day moves the date and the
        // week range forward.
        goalViewModel.updateTime()
        goalViewModel.weightViewModel.setWeekDates(Date())
    }

    companion object
}
