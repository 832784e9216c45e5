/*
 * Connects the home page activity's LiveData streams to what the user sees: goal popups and bottom
 * sheets, permission and consent screens, background fetches, and the sign-out flow. The extension
 * observeLiveData is the single entry point. It registers one observer per stream, each tied to
 * the activity's lifecycle, and the private helpers decide what to show from each emitted value.
 * Most popups also require the "KEY_FINISH_POST_OB" preference to be true, and it counts as false
 * when absent. The only state they share is the activity's lastMealGoal, loadingDialog and balloon
 * fields plus the app preferences.
 */
package com.evvolor.app.hp.handler

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.content.edit
import androidx.core.os.bundleOf
import com.abbott.adc.freestyle.mfs.us.R as AbbottR
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.domains.activity.ActivityGoalPopupDisplay
import com.evvolor.app.domains.bgm.BGMDailyGoalDialogFragment
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.medication.model.goals.MedicationGoalPopupDisplay
import com.evvolor.app.domains.medication.ui.bottomsheet.UpdateMedIntakeTimeBottomSheet
import com.evvolor.app.domains.weight.goal.WeightGoalBottomSheet
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.hp.GoalReachedDialogFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.pob.POBHelper
import com.evvolor.app.hp.pob.POBManager
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.onboarding.inapp.OBGoalSuggestionBottomSheet
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.popupMessages.PopupStatus
import com.evvolor.app.presentation.nutrition.view.goal.MealGoalAchievedBottomSheet
import com.evvolor.app.pptos.PPAndTosActivity
import com.evvolor.app.view.CardWithRoundedCorners
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.observeOnce
import com.evvolor.logger.Logger
import java.util.Calendar
import java.util.Date

/**
 * Holds no state of its own, so every call acts on the activity passed in or on preferences.
 */
object HPLiveDataHandler {
    /**
     * Waits for a layout pass of the meal mate banner before placing the balloon, so the banner's
     * y position is valid when the scroll target is computed.
     */
    private fun showMealMatePopup(activity: HomePageActivity) {
        activity.findViewById<CardWithRoundedCorners>(R.id.mealMateBanner).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removes the listener on its first call, so later relayouts of the banner do not
                // build another balloon or scroll again.
                v?.removeOnLayoutChangeListener(this)

                // The trailing lambda writes SHOWN_MEAL_MATE = true whenever POBHelper invokes it.
                // The balloon is kept on the activity so other activity code can reach it.
                activity.balloon = POBHelper.createExplanationBalloon("Post_ob_meal_mate_title",
                    "Post_ob_meal_mate_explanation", activity) {
                    evvolorPreferences.edit {
                        putBoolean("SHOWN_MEAL_MATE", true)
                    }
                }

                // Scrolls to 100 px above the banner's top (a banner at y = 900 gives 800) and
                // anchors on the card's inner root view rather than the outer card.
                with(POBManager) { activity.scrollAndShow(
                    activity.findViewById<CardWithRoundedCorners>(R.id.mealMateBanner).y.toInt() - 100,
                    activity.findViewById<CardWithRoundedCorners>(R.id.mealMateBanner)
                        .findViewById(AbbottR.id.cardWithRoundedCornersRoot),
                    100
                ) }
            }
        })
    }

    /**
     * Needs API 26 because observeHealthConnect does. Each call adds a fresh set of observers, so
     * calling it twice on one activity makes every popup fire twice.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun HomePageActivity.observeLiveData() {
        observePopupStatus(this)
        observeCalendarPermission(this)
        observePreciseLocationPermission(this)
        observeConfigCheck(this)
        observeLessonsCheck(this)
        observeSensorCheck(this)
        observePpAndTos(this)
        observeLogout(this)
        observeSSOAuthCheck(this)
        observeSuggestionActivityGoal(this)
        observeMealGoal(this)
        observeBgmGoal(this)
        observeHealthConnect(this)
        observeMedication(this)
    }

    private fun observeMedication(activity: HomePageActivity) {

        // The feature flag is read once, when observers are registered; if medication becomes
        // available later, no observer is added for this activity.
        if(MedicationFeatures.isMedicationOpen()) {
            activity.medicationsDayViewModel.showUpdateIntakePopup.observe(activity) { shouldShow ->
                val shouldShowPopup = evvolorPreferences.getBoolean("KEY_FINISH_POST_OB", false) && shouldShow
                if (shouldShowPopup) {
                    UpdateMedIntakeTimeBottomSheet().show(
                        activity.supportFragmentManager,
                        "UpdateMedIntakeTimeBottomSheet"
                    )
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun observeHealthConnect(activity: HomePageActivity) {
        // Reacts to any emission and ignores its value. The transition state is marked finished
        // before permissions are requested, so it is already set when the permission flow starts.
        activity.hcConnectionViewModel.transition1Clicked.observe(activity) {
            ActivityFeatures.healthConnectTransitions = ActivityFeatures.HealthConnectTransitions.FinishedShow
            activity.requestHealthConnectPermissions()
        }
    }

    private fun observeBgmGoal(activity: HomePageActivity) {
        activity.bgmViewModel.showAchievedTodaysGoal.observe(activity) {
            val shouldShow =
                evvolorPreferences.getBoolean("KEY_FINISH_POST_OB", false) && it

            if (shouldShow) {
                BGMDailyGoalDialogFragment().show(
                    activity.supportFragmentManager,
                    "BGMDailyGoalDialogFragment"
                )
            }
        }
    }

    private fun observeMealGoal(activity: HomePageActivity) {
        // Uses observeOnce rather than observe, unlike the activity-goal suggestion, and passes
        // the Meals variant to the shared suggestion sheet.
        activity.mealGoalViewModel.showSuggestionMealGoal.observeOnce(activity) {
            val shouldShow =
                evvolorPreferences.getBoolean("KEY_FINISH_POST_OB", false) && it

            if (shouldShow) {
                Logger.d("showSuggestionMealGoal", "showing: OBGoalSuggestionBottomSheet")
                val bottomSheet = OBGoalSuggestionBottomSheet().apply {
                    arguments = bundleOf("goal_selected" to OBGoalSuggestionBottomSheet.GoalSelected.Meals)
                }
                bottomSheet .show(
                    activity.supportFragmentManager,
                    "OBGoalSuggestionBottomSheet"
                )
            }
        }

        // Caches each emitted goal on the activity, so the hasNewGoal observer below can read it.
        // A null emission clears the cache and skips both checks.
        activity.mealGoalViewModel.lastMealGoal.observe(activity) { mealGoalItem ->
                val id = mealGoalItem?.id
                val destination = mealGoalItem?.destinationGoalDate
                val key = mealGoalItem?.mealKey
                Logger.d("last meal goal", "id = $id destination = $destination key = $key")
                activity.lastMealGoal = mealGoalItem

                if (activity.lastMealGoal != null) {
                    // a day after goal, check if user should get a new goal
                    activity.lastMealGoal!!.destinationGoalDate?.let {
                        val goalDate = Utils.convertServerStringToDate(it)
                        val calendar = goalDate.getCalendar()
                        calendar.add(Calendar.DAY_OF_YEAR, 1)
                        val checkDate = calendar.time
                        val now: Date = Date()
                        if (now.after(checkDate)) {
                            activity.mealGoalViewModel.setNewMealGoal()
                        }
                    }

                    // show result if meal was reported
                    activity.lastMealGoal!!.destinationGoalDate?.let {
                        // Reads a key from the activity's own sharedPreferences, not
                        // evvolorPreferences. If it already equals this goal's destination, the
                        // achievement sheet is skipped.
                        val lastCompletedGoal =
                            activity.sharedPreferences.getString("last_completed_goal_destination", null)
                        if(lastCompletedGoal != it) {
                            val goalDate = Utils.convertServerStringToDate(it)
                            val calendar = goalDate.getCalendar()
                            calendar.add(Calendar.DAY_OF_YEAR, 1)
                            val checkDate = calendar.time
                            val now: Date = Date()
                            // Shows only while the current time is before the day-after check
                            // time, so this branch and the new-goal branch above cannot both run
                            // for the same emission. The goal must also be met, e.g. current 5
                            // against final 5.
                            if (now.before(checkDate) && activity.lastMealGoal!!.currentGoal >= activity.lastMealGoal!!.finalGoal) {
                                MealGoalAchievedBottomSheet(
                                    mealGoal = activity.lastMealGoal!!,
                                    stage = MealGoalAchievedBottomSheet.Stage.SuccessAfterMealReport
                                ).show(activity.supportFragmentManager,
                                    "MealGoalAchievedBottomSheet")
                            }
                        }
                    }
                }

            }

        // Relies on lastMealGoal already being cached. If this emits before lastMealGoal has a
        // value, no sheet is shown.
        activity.mealGoalViewModel.hasNewGoal.observeOnce(activity) {
            val newGoal =
                evvolorPreferences.getBoolean("KEY_FINISH_POST_OB", false) && it

            if (newGoal && activity.lastMealGoal != null) {
                // A met goal opens the success screen and an unmet one opens the failure screen;
                // for example, current 3 against final 5 gives FailedFirstScreen.
                val stage =
                    if(activity.lastMealGoal!!.currentGoal >= activity.lastMealGoal!!.finalGoal)
                        MealGoalAchievedBottomSheet.Stage.SuccessFirstScreen
                    else
                        MealGoalAchievedBottomSheet.Stage.FailedFirstScreen

                MealGoalAchievedBottomSheet(
                    mealGoal = activity.lastMealGoal!!,
                    stage = stage
                ).show(activity.supportFragmentManager,
                    "MealGoalAchievedBottomSheet")
            }
        }

        // fetches prefilled ingredients
        if (activity.mealSearchViewModel.shouldGetPrefilledIngredients()) {
            // These fetches run once, at registration, based on the view model's checks at that
            // moment. They do not react to any stream.
            activity.mealSearchViewModel.getPrefilledIngredients()
        }

        // fetches cravings
        if (activity.mealSearchViewModel.shouldGetCravings()) {
            activity.mealSearchViewModel.getCravingsList()
        }
    }

    private fun observeSuggestionActivityGoal(activity: HomePageActivity) {
        // Same gating as the meal suggestion, but uses observe and passes the Activity variant.
        // Every qualifying true emission therefore opens the sheet.
        activity.activityGoalViewModel.showSuggestionActivityGoal.observe(activity) {
            val shouldShow =
                evvolorPreferences.getBoolean("KEY_FINISH_POST_OB", false) && it

            if (shouldShow) {
                Logger.d("showSuggestionActivityGoal", "showing: OBGoalSuggestionBottomSheet")
                val bottomSheet = OBGoalSuggestionBottomSheet().apply {
                    arguments = bundleOf("goal_selected" to OBGoalSuggestionBottomSheet.GoalSelected.Activity)
                }
                bottomSheet .show(
                    activity.supportFragmentManager,
                    "OBGoalSuggestionBottomSheet"
                )
            }
        }
    }

    /**
     * Chains three streams in order: the SSO check, then the ToS/PP version check, then the SSO
     * token. Sign-out happens only when the token request succeeds and shouldLogout accepts its
     * data; loading and error states are ignored.
     */
    private fun observeSSOAuthCheck(activity: HomePageActivity) {
        with(activity) {
            hpPopupMessageModel.getSsoAuthCheck().observe(this) {
                when (it) {
                    true -> {
                        Logger.d(TAG, "sso should check = true")
                        // The version result itself is never read. It only makes sure the token
                        // request starts after the version check has emitted.
                        hpPopupMessageModel.checkTosPPVersion().observeOnce(this) {
                            hpPopupMessageModel.getSSOAuthToken().observe(this) {
                                when (it.status) {
                                    Status.SUCCESS -> {
                                        if (hpPopupMessageModel.shouldLogout(it.data)) {
                                            // Signs out without an error dialog. The resulting
                                            // status reaches the observer registered by
                                            // observeLogout.
                                            logoutManager.signOut(
                                                "sso_expired",
                                                showErrorDialog = false
                                            )
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun observePpAndTos(activity: HomePageActivity) {
        with(activity) {
            hpPopupMessageModel.getPpTosRequest().observe(this) {
                when (it) {
                    true -> {
                        Logger.d(TAG, "pptos should check = true")
                        hpPopupMessageModel.checkTosPPVersion().observe(this) {
                            // The consent feature flag is checked on every version result. If the
                            // flag is off, even a successful result is ignored.
                            if (DigitalConsentFeatureInstance
                                    .isSubFeatureAvailable(DigitalConsentFeatureInstance.PPTOSRequest)
                            ) {
                                when (it.status) {
                                    Status.SUCCESS -> {
                                        if (hpPopupMessageModel.shouldShowTosPPVersion(it.data)) {
                                            Logger.d(TAG, "pptos should show = true")
                                            // The display flag is written before PPAndTosActivity
                                            // starts, so it is already in preferences when that
                                            // screen opens.
                                            evvolorPreferences.edit {
                                                putBoolean("pp_tos_should_display", true)
                                            }
                                            startActivity(
                                                Intent(
                                                    this,
                                                    PPAndTosActivity::class.java
                                                )
                                            )
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun observeSensorCheck(activity: HomePageActivity) {
        activity.hpPopupMessageModel.getSensorCheck().observe(activity) {
            when (it) {
                true -> {
                    // Requests the user's sensor data first and then the CGM notification
                    // schedule, both on the same CgmFeatureInstance.
                    CgmFeatureInstance.run {
                        getUserSensorData()
                        getCgmNotificationSchedule()
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun observeLessonsCheck(activity: HomePageActivity) {
        activity.hpPopupMessageModel.getEduContentCheck().observe(activity) {
            when (it) {
                true -> {
                    // Only a true emission triggers the educational content fetch; false and null
                    // do nothing.
                    activity.hpPopupMessageModel.getEducationalContent()
                }
                else -> {
                }
            }
        }
    }

    private fun observeConfigCheck(activity: HomePageActivity) {
        with(activity) {
            hpPopupMessageModel.getConfigCheck().observe(this) {
                when (it) {
                    true -> {
                        // Only a true emission starts the config check; any other value is
                        // ignored.
                        hpPopupMessageModel.checkConfig()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun observePreciseLocationPermission(activity: HomePageActivity) {
        with(activity) {
            hpPopupMessageModel.isPreciseLocationPermissionNeeded()
                .observe(this) {
                    when (it) {
                        true -> {
                            // Opens the shared PermissionActivity. The boolean extra tells it to
                            // handle precise location, while the calendar observer below uses a
                            // different key.
                            startActivity(
                                Intent(this, PermissionActivity::class.java).also {
                                    it.putExtra("KEY_PRECISE_LOCATION_PERMISSIONS", true)
                                }
                            )
                        }
                        else -> {
                        }
                    }
                }
        }
    }

    private fun observeCalendarPermission(activity: HomePageActivity) {
        with(activity) {
            hpPopupMessageModel.getCalendarPermission().observe(this) {
                when (it) {
                    true -> {
                        // Same PermissionActivity as the location request, selected by the
                        // calendar extra instead.
                        startActivity(
                            Intent(this, PermissionActivity::class.java).also {
                                it.putExtra("KEY_CALENDAR_PERMISSIONS", true)
                            }
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun observePopupStatus(activity: HomePageActivity) {
        // A status is acted on only when post-onboarding is finished and the status is not none.
        // Statuses with no matching branch are silently ignored.
        activity.hpPopupMessageModel.getPopupStatus().observe(activity) { status ->
            val shouldShow =
                evvolorPreferences.getBoolean("KEY_FINISH_POST_OB", false) && status != PopupStatus.none

            if (shouldShow) {
                when (status) {
                    ActivityGoalPopupDisplay.week,
                    ActivityGoalPopupDisplay.advanced_week,
                    ActivityGoalPopupDisplay.daily,
                    MedicationGoalPopupDisplay.WeeklyGoal,
                    MedicationGoalPopupDisplay.WeeklyGoalSkipped,
                    MedicationGoalPopupDisplay.DosageHalfway,
                    MedicationGoalPopupDisplay.DosageComplete,
                    MedicationGoalPopupDisplay.Streak -> {

                        // All eight goal statuses, from both the activity and medication enums,
                        // share one dialog, which receives the status itself in its bundle.
                        GoalReachedDialogFragment().apply {
                            arguments = bundleOf("status" to status)
                        }.show(
                            activity.supportFragmentManager,
                            GoalReachedDialogFragment::class.simpleName
                        )
                    }

                    PopupStatus.weightGoalFailed -> {
                        // The weight sheet receives its stage as an enum name string. Both weight
                        // branches use the same fragment tag.
                        WeightGoalBottomSheet().apply {
                            arguments = bundleOf(
                                "INITIAL_STAGE" to WeightGoalBottomSheet.Stage.GoalFailed.name
                            )
                        }.show(
                            activity.supportFragmentManager, "Weight Goal Success"
                        )
                    }

                    PopupStatus.weightGoalReminder -> {
                        WeightGoalBottomSheet().apply {
                            arguments = bundleOf(
                                "INITIAL_STAGE" to WeightGoalBottomSheet.Stage.GoalSuggestion.name
                            )
                        }.show(
                            activity.supportFragmentManager, "Weight Goal Success"
                        )
                    }

                    PopupStatus.mealMatePopup -> {
                        // Defers to showMealMatePopup, which waits for the banner's next layout
                        // before placing the balloon.
                        showMealMatePopup(activity)
                    }

                    else -> {}
                }
            }
        }
    }


    private fun observeLogout(activity: HomePageActivity) {
        activity.logoutManager.signOutStatus.observe(activity) {
            when (it.status) {
                Status.LOADING -> {
                    // Stores the loading dialog on the activity so the error and finish branches
                    // can dismiss it later. A failed dictionary lookup or dialog creation is only
                    // logged.
                    try {
                        val msg = Dictionary.get("General_loading")
                        activity.loadingDialog = EvvolorLoadingDialog(activity, msg).apply { show() }
                    } catch (e: Exception) {
                        Logger.e("LOGOUT", e.toString())
                    }
                }
                Status.ERROR -> {
                    activity.loadingDialog?.dismiss()
                    // The message is converted with ErrorCodes. Code 7008 gets the internet
                    // connection dialog, and any other value gets the general error dialog.
                    if (ErrorCodes.strErrorToInt(it.message) == 7008) {
                        ErrorDialog.showInternetConnectionErrorDialog(activity)
                    } else {
                        ErrorDialog.showGeneralError(activity)
                    }
                }
                else -> {
                    // Every status other than loading and error, including success, dismisses the
                    // loader and leaves for the welcome screen.
                    activity.loadingDialog?.dismiss()
                    navigateToWelcome(activity)
                }
            }
        }
    }

    private fun navigateToWelcome(activity: HomePageActivity) {
        // NEW_TASK together with CLEAR_TASK starts the welcome screen in a fresh task, with the
        // previous back stack cleared.
        activity.startActivity(Intent(activity, WelcomeOnboardingActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            ))
        // Also finishes this activity and those below it in the task, so Back cannot return to the
        // signed-out home page.
        activity.finishAffinity()
    }
}
