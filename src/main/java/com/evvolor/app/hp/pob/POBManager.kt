/*
 * Runs the post-onboarding walkthrough on the home page. checkPostOnboarding uses shared
 * preferences to decide whether to start it. showPostOnboarding waits for the root layout, and
 * then showPostOnboardingNow adjusts margins and padding, creates a non-cancelable bottom sheet
 * and an overlay balloon, and observes the view model's previous/current stage pair. On each stage
 * change goToPobStage dismisses the activity's balloon and then either anchors it over a home
 * view, scrolling the NestedScrollView first through scrollAndShow, or replaces it with a dialog
 * balloon whose button writes the next stage back to the view model. The shared state is
 * activity.balloon and activity.bottomSheetPostOnboarding, which are replaced as the stages move;
 * the Done stage restores the layout and records completion in preferences.
 */
package com.evvolor.app.hp.pob

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.abbott.adc.freestyle.mfs.us.R
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.overlay.BalloonOverlayAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRect
import com.skydoves.balloon.showAlignTop
import com.evvolor.app.R.id as evvolorId
import com.evvolor.app.educational.content.view.EducationalRecommendationsView
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.bottomBar.BottomBarType
import com.evvolor.app.hp.pob.PostonboardingViewModel.Companion.Stage
import com.evvolor.app.hp.pob.PostonboardingViewModel.PobStage
import com.evvolor.app.onboarding.inapp.OBGoalSuggestionBottomSheet
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.CardWithRoundedCorners
import com.evvolor.app.view.EmptyAdapter
import com.evvolor.core.Core
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

/**
 * Singleton that holds no state of its own; every function works through the HomePageActivity it
 * extends or receives, reading and replacing that activity's balloon, bottom sheet and view
 * models.
 */
object POBManager {
    // Waits for both views to be laid out, scrolls to [pos] and then shows the balloon above [view].
    @Suppress("OPT_IN_USAGE")
    fun HomePageActivity.scrollAndShow(pos: Int, view: View?, delay: Int = 100) {
        val activity = this
        // Without a scroll view nothing is scrolled or shown.
        val nScroll = activity.nScroll ?: return
        // An unchanged scrollY, or a target the scroll view cannot move toward, produces no scroll
        // event, so the listener would never fire. In that case the balloon is shown at once.
        fun scrollsToPos() = nScroll.scrollY != pos && nScroll.canScrollVertically(pos - nScroll.scrollY)

        // Positions and canScrollVertically are only reliable after layout, so each of the four
        // branches below waits for whichever of the scroll view and the target view still needs
        // layout, then runs the same scroll-then-show step.
        if (!nScroll.isLaidOut || nScroll.isLayoutRequested) {
            nScroll.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes it one-shot; left in place, every later
                    // layout pass would scroll again and re-show the balloon.
                    v.removeOnLayoutChangeListener(this)

                    // A null target only ends here, after the scroll view has been laid out; no
                    // balloon is shown.
                    view ?: return
                    if (!view.isLaidOut || view.isLayoutRequested) {
                        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                v.removeOnLayoutChangeListener(this)
                                if (scrollsToPos()) {
                                    // smoothScrollTo reports many scroll events, and this flag
                                    // lets only the first one post the show; a scroll from 0 to
                                    // 600 may report 0 to 40, 40 to 120 and so on, but only the
                                    // first event schedules showAlignTop.
                                    var shouldShow = true
                                    nScroll.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                                        override fun onScrollChange(
                                            v: NestedScrollView,
                                            scrollX: Int,
                                            scrollY: Int,
                                            oldScrollX: Int,
                                            oldScrollY: Int
                                        ) {
                                            if (shouldShow) {
                                                v.postDelayed({
                                                    view.showAlignTop(activity.balloon)
                                                    nScroll.setOnScrollChangeListener(NoOpScrollChangeListener)
                                                }, delay.toLong())
                                            }
                                            shouldShow = false
                                        }

                                    })
                                    // The scroll lasts delay ms and the show is posted delay ms
                                    // after the first scroll event, so with the default 100 the
                                    // balloon appears about when the scroll ends.
                                    nScroll.smoothScrollTo(0, pos, delay)
                                } else {
                                    // No scroll event will arrive here, so the balloon is anchored
                                    // at once at the current offset.
                                    view.showAlignTop(activity.balloon)
                                }
                            }

                        })
                    } else {
                        // Target already laid out: scroll or show straight away inside the scroll
                        // view's layout callback.
                        if (scrollsToPos()) {
                            var shouldShow = true
                            nScroll.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                                override fun onScrollChange(
                                    v: NestedScrollView,
                                    scrollX: Int,
                                    scrollY: Int,
                                    oldScrollX: Int,
                                    oldScrollY: Int
                                ) {
                                    if (shouldShow) {
                                        v.postDelayed({
                                            view.showAlignTop(activity.balloon)
                                            nScroll.setOnScrollChangeListener(NoOpScrollChangeListener)
                                        }, delay.toLong())
                                    }
                                    shouldShow = false
                                }

                            })
                            nScroll.smoothScrollTo(0, pos, delay)
                        } else {
                            view.showAlignTop(activity.balloon)
                        }
                    }
                }

            })
        } else {
            // Scroll view already laid out; a null target ends the call without a balloon.
            if (view == null) return

            // Only the target still needs layout; wait for it, then scroll or show.
            if (!view.isLaidOut || view.isLayoutRequested) {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        if (scrollsToPos()) {
                            var shouldShow = true
                            nScroll.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                                override fun onScrollChange(
                                    v: NestedScrollView,
                                    scrollX: Int,
                                    scrollY: Int,
                                    oldScrollX: Int,
                                    oldScrollY: Int
                                ) {
                                    if (shouldShow) {
                                        v.postDelayed({
                                            view.showAlignTop(activity.balloon)
                                            nScroll.setOnScrollChangeListener(NoOpScrollChangeListener)
                                        }, delay.toLong())
                                    }
                                    shouldShow = false
                                }

                            })
                            nScroll.smoothScrollTo(0, pos, delay)
                        } else {
                            view.showAlignTop(activity.balloon)
                        }
                    }

                })
            } else {
                // Both views are laid out, so the scroll or show starts synchronously.
                if (scrollsToPos()) {
                    var shouldShow = true
                    nScroll.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                        override fun onScrollChange(
                            v: NestedScrollView,
                            scrollX: Int,
                            scrollY: Int,
                            oldScrollX: Int,
                            oldScrollY: Int
                        ) {
                            if (shouldShow) {
                                v.postDelayed({
                                    view.showAlignTop(activity.balloon)
                                    nScroll.setOnScrollChangeListener(NoOpScrollChangeListener)
                                }, delay.toLong())
                            }
                            shouldShow = false
                        }

                    })
                    nScroll.smoothScrollTo(0, pos, delay)
                } else {
                    view.showAlignTop(activity.balloon)
                }
            }
        }
    }

    /**
     * With containerView true the walkthrough starts at once if the root is laid out, else after
     * its next layout. With the default false it always waits for the root's next layout change,
     * even when the root is already laid out, so nothing appears until some layout pass happens.
     */
    fun HomePageActivity.showPostOnboarding(containerView: Boolean = false) {
        val activity = this
        if (containerView) {
            val rootLayout = activity.findViewById<ConstraintLayout>(evvolorId.root_layout)
            if (!rootLayout.isLaidOut || rootLayout.isLayoutRequested) {
                rootLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        showPostOnboardingNow(activity)
                    }
                })
            } else {
                showPostOnboardingNow(activity)
            }
        } else {
            val rootLayout = activity.findViewById<ConstraintLayout>(evvolorId.root_layout)
            rootLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    showPostOnboardingNow(activity)
                }
            })
        }
    }

    /**
     * Decides whether to start post-onboarding, then always sets LoggedIn and KEY_USED_EVVOLOR_2
     * to true.
     */
    fun HomePageActivity.checkPostOnboarding() {
        val activity = this
        // A user who already has KEY_USED_EVVOLOR_2 but no KEY_FINISH_POST_OB is marked finished,
        // so post-onboarding is skipped. Without KEY_USED_EVVOLOR_2 the key is created as false.
        if (evvolorPreferences.getBoolean("KEY_USED_EVVOLOR_2", false) && !evvolorPreferences.contains(
                "KEY_FINISH_POST_OB"
            )
        ) {
            evvolorPreferences.edit().putBoolean("KEY_FINISH_POST_OB", true).apply()
        } else if (!evvolorPreferences.contains("KEY_FINISH_POST_OB")) {
            evvolorPreferences.edit().putBoolean("KEY_FINISH_POST_OB", false).apply()
        }
        // The flag stays false until the Done stage writes true, so an unfinished walkthrough
        // starts again on every call.
        if (!evvolorPreferences.getBoolean(
                "KEY_FINISH_POST_OB",
                false
            )
        ) {
            activity.showPostOnboarding()
        }
        // Written after the check, so a first call still sees KEY_USED_EVVOLOR_2 as false. On a
        // later call the finish key already exists, so a false flag is kept and post-onboarding is
        // shown again.
        evvolorPreferences.edit().apply {
            putBoolean("LoggedIn", true)
            putBoolean("KEY_USED_EVVOLOR_2", true)
            apply()
        }
    }

    /**
     * Sets both fragment margins to 0 and adds 500 dp of bottom padding to the home container,
     * which lengthens the scrollable content; the Done stage undoes both. The sheet and balloon
     * are created before observing, so the first emitted stage finds them on the activity.
     */
    private fun showPostOnboardingNow(activity: HomePageActivity) {
        updateMargins(activity, 0)
        val container = activity.findViewById<ConstraintLayout>(evvolorId.newHpContainer)
        container.setPadding(0, 0, 0, Utils.dpToPx(activity, 500f).toInt())
        createPobBottomSheet(activity)
        createPobBalloon(activity)
        // Each emission carries the previous and current stage; the observer is tied to the
        // activity's lifecycle.
        activity.postonboardingViewModel.getPrevCurrentStage().observe(activity, object : Observer<PobStage> {
            override fun onChanged(stage: PobStage) {
                // Stages that hide the sheet dismiss it, then still navigate below.
                if (stage.current.hideBottomSheet) {
                    activity.bottomSheetPostOnboarding.dismiss()
                } else if (POBHelper.isNotDone(stage.current) && !stage.current.hideBottomSheet && stage.previous.hideBottomSheet) {
                    Logger.d(activity.TAG, "Coming back from last popup")
                    createPobBottomSheet(activity)
                    activity.balloon.dismiss()
                    createPobBalloon(activity)
                }
                goToPobStage(activity, stage.current)
            }
        })
    }

    /**
     * Resets shared state first: dismisses the current balloon, hides the fragment container and
     * re-enables every view under the root, undoing any section disabled by an earlier stage. Each
     * stage then either anchors activity.balloon to a home view or shows the dialog balloon.
     */
    private fun goToPobStage(activity: HomePageActivity, stage: Stage) {
        activity.balloon.dismiss()
        val fragmentContainerView = activity.findViewById<FragmentContainerView>(evvolorId.fragment_container_view)

        AppUtils.hide(fragmentContainerView)
        val rootLayout = activity.findViewById<ConstraintLayout>(evvolorId.root_layout)
        POBHelper.setEnableAllViews(rootLayout, true)

        when (stage) {
            Stage.Welcome -> {
                val testView = activity.findViewById<View>(R.id.test)
                testView.showAlignTop(activity.balloon)
            }
            Stage.Report -> {
                // Report and PrimaryDomain both show the fragment container, set the bottom bar
                // marking and show the dialog balloon anchored over that container.
                activity.bottomBarViewModel.bottomBarTypeForMarking.value = BottomBarType.None
                AppUtils.show(fragmentContainerView)
                showPobBottomSheet(activity, stage)
            }
            Stage.Educational -> {
                val edContent = activity.findViewById<EducationalRecommendationsView>(R.id.edContent)
                if (edContent != null) {
                    if (edContent.hasData()) {
                        // The section's views are passed to setEnableAllViews with false 200 ms
                        // later, after the reset above has re-enabled them.
                        edContent.postDelayed({
                            POBHelper.setEnableAllViews(edContent, false)
                        }, 200)
                        // Scrolls to the section's y within its parent and anchors the balloon to
                        // its recommendationsRV child.
                        activity.scrollAndShow(edContent.y.toInt(), edContent.findViewById<View>(R.id.recommendationsRV))
                    } else {
                        // Without data, or without the section, the balloon falls back to the
                        // R.id.test view with no scroll.
                        val testView = activity.findViewById<View>(R.id.test)
                        testView.showAlignTop(activity.balloon)
                    }
                } else {
                    val testView = activity.findViewById<View>(R.id.test)
                    testView.showAlignTop(activity.balloon)
                }
            }
            Stage.PrimaryDomain -> {
                AppUtils.show(fragmentContainerView)
                activity.bottomBarViewModel.bottomBarTypeForMarking.value = BottomBarType.Domain
                showPobBottomSheet(activity, stage)
            }
            Stage.Goals -> {
                // A missing goals layout returns early, leaving the balloon dismissed and nothing
                // shown for this stage.
                val goalView = activity.findViewById<ConstraintLayout>(R.id.weeklyGoals) ?: return
                goalView.postDelayed({
                    POBHelper.setEnableAllViews(goalView, false)
                }, 200)
                val weeklyGoalsCard = goalView.findViewById<View>(R.id.weeklyGoalsCard)
                // Target offset is the sheet view's y plus the card height: with y 1200 and a 300
                // px card it scrolls to 1500; with no sheet view it scrolls to 300.
                val bottomSheetHeight = activity.bottomSheetPostOnboarding.view?.y?.toInt() ?: 0
                activity.scrollAndShow(bottomSheetHeight + weeklyGoalsCard.height, weeklyGoalsCard)
            }
            Stage.DailyTasks -> {
                val hpWeeklyTasks = activity.findViewById<FragmentContainerView>(evvolorId.fragment_goals)
                    .findViewById<ConstraintLayout>(R.id.hpWeeklyTasks) ?: return
                activity.scrollAndShow(
                    pos = POBHelper.getYMinus(
                        activity.findViewById<FragmentContainerView>(evvolorId.fragment_goals),
                        100
                    ),
                    view = hpWeeklyTasks
                )
                hpWeeklyTasks.postDelayed({
                    POBHelper.setEnableAllViews(hpWeeklyTasks, false)
                }, 200)
            }
            Stage.MealMate -> {
                // The scroll offset comes from the banner itself, while the balloon anchors to its
                // cardWithRoundedCornersRoot child.
                val mealMate = activity.findViewById<CardWithRoundedCorners>(evvolorId.mealMateBanner)
                activity.scrollAndShow(
                    POBHelper.getYMinus(mealMate, 100),
                    activity.findViewById<CardWithRoundedCorners>(evvolorId.mealMateBanner)
                        .findViewById<View>(R.id.cardWithRoundedCornersRoot)
                )
            }
            // Ends the walkthrough: clears the bottom bar marking, removes the 500 dp padding,
            // sets both fragment margins to -10 dp and scrolls back to the top.
            Stage.Done -> {
                activity.bottomBarViewModel.bottomBarTypeForMarking.value = BottomBarType.None
                val container = activity.findViewById<ConstraintLayout>(evvolorId.newHpContainer)
                container.setPadding(0, 0, 0, 0)
                AppUtils.show(fragmentContainerView)
                updateMargins(activity, Utils.dpToPx(activity, -10f).toInt())
                val topImage = activity.findViewById<ImageView>(evvolorId.topImage)
                AppUtils.show(topImage)
                activity.bottomSheetPostOnboarding.dismiss()
                activity.nScroll?.smoothScrollTo(0, 0)
                // Persisting true makes checkPostOnboarding skip the walkthrough on later calls.
                evvolorPreferences.edit().putBoolean("KEY_FINISH_POST_OB", true).apply()
                // Educational content is shown again only when it is there and has data.
                if (activity.findViewById<EducationalRecommendationsView>(evvolorId.edContent)?.hasData() == true) {
                    AppUtils.show(activity.findViewById<EducationalRecommendationsView>(evvolorId.edContent))
                }
                stronglySuggestActivityPlan(activity)
            }

            else -> {}
        }
    }

    /**
     * Builds the stage balloon with no content layout: transparent, arrowless, full width, with a
     * faded rectangular overlay. Touches outside it and on the overlay do not dismiss it, so only
     * calls to dismiss() remove it. The result replaces activity.balloon, which goToPobStage
     * dismisses and re-anchors on each stage.
     */
    private fun createPobBalloon(activity: HomePageActivity) {
        val balloon = Balloon.Builder(activity).apply {
            setBackgroundColorResource(R.color.transparent)
            setVisibleArrow(false)
            setWidthRatio(1.0f)
            setDismissWhenOverlayClicked(false)
            setDismissWhenTouchOutside(false)
            setIsVisibleOverlay(true)
            setBalloonOverlayAnimation(BalloonOverlayAnimation.FADE)
            setOverlayShape(BalloonOverlayRect)
            setOverlayColorResource(R.color.grey_700_90a)
        }.build()
        activity.balloon = balloon
    }

    /**
     * Replaces activity.balloon with a dialog balloon inflated from pob_final_dialog and anchored
     * above the fragment container. Its button moves the walkthrough on by writing a new stage
     * pair to the view model, which fires the observer in showPostOnboardingNow.
     */
    private fun showPobBottomSheet(activity: HomePageActivity, stage: Stage) {
        // The next stage is resolved once here; a click sets previous to this stage and current to
        // next.
        val next = POBHelper.getAfter(activity.postonboardingViewModel.getSteps(), stage)
        activity.balloon.dismiss()
        val balloonView = View.inflate(activity, R.layout.pob_final_dialog, null)
        if (balloonView != null) {
            balloonView.findViewById<DictionaryButton>(evvolorId.pobLetsGoButton)?.apply {
                setOnClickListener {
                    activity.postonboardingViewModel.getPrevCurrentStage().value =
                        PobStage(stage, next)
                }
            }

            balloonView.findViewById<ViewPager2>(evvolorId.pobPager)?.apply {
                // The pager has one page fewer than there are steps, and swipes and dot clicks are
                // off, so it only shows progress; with 8 steps it has 7 pages, and a stage at
                // index 3 selects the fourth dot.
                adapter = EmptyAdapter(activity.postonboardingViewModel.getSteps().size - 1)
                isUserInputEnabled = false
                balloonView.findViewById<WormDotsIndicator?>(evvolorId.pobDotsIndicator)?.attachTo(this)
                setCurrentItem(activity.postonboardingViewModel.getSteps().indexOf(stage), false)
                balloonView.findViewById<WormDotsIndicator?>(evvolorId.pobDotsIndicator)?.apply {
                    dotsClickable = false
                }
            }
            balloonView.findViewById<DictionaryTextView>(evvolorId.pobTitle).apply {
                setTextKey(stage.pobTextKeys.first)
            }
            balloonView.findViewById<DictionaryTextView>(evvolorId.pobSubtitle).apply {
                setTextKey(stage.pobTextKeys.second)
            }
            balloonView.findViewById<DictionaryButton>(evvolorId.pobLetsGoButton).apply {
                // The last stage gets the Lets_go_button text key; every other stage gets
                // Post_ob_next_button.
                setTextKey(if (POBHelper.isLast(stage)) "Lets_go_button" else "Post_ob_next_button")
            }
            // PrimaryDomain makes the report arrow invisible, keeping its space, and shows the
            // primary domain arrow; other stages show the report arrow and hide the other.
            when (stage) {
                Stage.PrimaryDomain -> {
                    AppUtils.invisible(balloonView.findViewById<ImageView>(evvolorId.reportArrow))
                    AppUtils.show(balloonView.findViewById<ImageView>(evvolorId.primaryDomainArrow))
                }
                else -> {
                    AppUtils.show(balloonView.findViewById<ImageView>(evvolorId.reportArrow))
                    AppUtils.hide(balloonView.findViewById<ImageView>(evvolorId.primaryDomainArrow))
                }
            }
            val balloon = Balloon.Builder(activity).apply {
                setLayout(balloonView)
                setBackgroundColorResource(R.color.transparent)
                setVisibleArrow(false)
                setWidthRatio(1.0f)
                // No touch anywhere dismisses this balloon; it goes only when the next stage
                // dismisses activity.balloon.
                setDismissWhenTouchOutside(false)
                setDismissWhenOverlayClicked(false)
                setDismissWhenClicked(false)
                setIsVisibleOverlay(true)
                setOverlayShape(BalloonOverlayRect)
                setOverlayColorResource(R.color.grey_700_90a)
            }.build()
            val fragmentContainerView = activity.findViewById<FragmentContainerView>(evvolorId.fragment_container_view)
            balloon.showAlignTop(fragmentContainerView)
            activity.balloon = balloon
        }
    }

    /**
     * Sets the same bottom margin on both fragment containers; the casts require ConstraintLayout
     * params, and requestLayout makes the new margins take effect.
     */
    private fun updateMargins(activity: HomePageActivity, margins: Int) {
        val homeParams = activity.findViewById<FragmentContainerView>(evvolorId.fragment_home).layoutParams
        (homeParams as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, margins)

        val domainsParams = activity.findViewById<FrameLayout>(evvolorId.fragments_domains_frame).layoutParams
        (domainsParams as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, margins)

        activity.findViewById<FragmentContainerView>(evvolorId.fragment_home).requestLayout()
        activity.findViewById<FrameLayout>(evvolorId.fragments_domains_frame).requestLayout()
    }

    /**
     * Acts only when SET_GOAL_AFTER_ONBOARDING is true, the activity goal view model reports no
     * goal, and PA_DEFAULT_GOAL_ID is stored; -1 marks a missing id.
     */
    private fun stronglySuggestActivityPlan(activity: HomePageActivity) {
        val prefs = Core.instance.sharedPreferences
        val planIDStored = prefs.getInt("PA_DEFAULT_GOAL_ID", -1)
        if (prefs.getBoolean("SET_GOAL_AFTER_ONBOARDING", false) && activity.activityGoalViewModel.noActivityGoal.value == true && planIDStored != -1) {
            // With PA_DEFAULT_GOAL also stored, the suggestion sheet opens with goal_selected set
            // to Activity; otherwise only getDefaultPlanIDMinutes is called with the stored id.
            if (prefs.getInt("PA_DEFAULT_GOAL", -1) != -1) {
                Logger.d("showSuggestionActivityGoal", "showing: OBGoalSuggestionBottomSheet - SET_GOAL_AFTER_ONBOARDING")
                val sheet = OBGoalSuggestionBottomSheet()
                sheet.arguments = bundleOf("goal_selected" to OBGoalSuggestionBottomSheet.GoalSelected.Activity)
                sheet.show(activity.supportFragmentManager, "OBGoalSuggestionBottomSheet")
                sheet.onDismissListener = {
                    activity.activityGoalViewModel.noActivityGoal.value == true
                }
            } else {
                ActivityFeatures.getDefaultPlanIDMinutes(planIDStored)
            }
        }
    }

    /**
     * Creates a non-cancelable post-onboarding sheet, passes it the short_onboarding preference,
     * stores it on the activity for later dismissal and shows it under the BottomSheetPOB tag.
     */
    private fun createPobBottomSheet(activity: HomePageActivity) {
        val isSob = evvolorPreferences.getBoolean("short_onboarding", false)
        val bottomSheet = BottomSheetPostOnboarding()
        bottomSheet.isCancelable = false
        bottomSheet.setSOB(isSob)
        activity.bottomSheetPostOnboarding = bottomSheet
        bottomSheet.show(activity.supportFragmentManager, "BottomSheetPOB")
    }

}
