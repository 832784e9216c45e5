/*
 * Runs the onboarding analyzing step: a five-second progress timer runs alongside a request for
 * the user's swish result, and the fragment moves on only once both are done. onViewCreated picks
 * one of two layouts from screenVariation, fills the rows for variation 2, starts the timer, then
 * observes the shared ChosenSwishViewModel.response before calling getSwish. The timer and the
 * success path each set their own flag and call tryNext, which returns until both flags are true.
 * For activity, a successful send chains to a plan-progress request whose result is written back
 * into that same shared response, so every domain's request ends in the one observer.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.data.nutrition.repo.goal.MealGoalRepositoryImpl
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.model.FlowModel
import com.evvolor.app.onboarding.viewModels.ChosenSwishViewModel
import com.evvolor.app.onboarding.viewModels.SendSwishViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.weightlib.WeightHelper
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import kotlinx.android.synthetic.main.analyzing_row.view.*
import kotlinx.android.synthetic.main.ob_analayzing_fragment.*

@StabilityInferred(parameters = 0)
class OBAnalyzingFragment : OBBaseFragment(R.layout.ob_analayzing_fragment) {

    // Screen index given to nextSelected when a Weight-domain user already has a healthy BMI;
    // otherwise FINAL_MULTIPLE_GOALS_SCREEN (0) is used.
    private val EXIT_SCREEN = 1
    private var FINAL_MULTIPLE_GOALS_SCREEN = 0
    // Countdown length in milliseconds, and also the progress bar max, so the bar is full exactly
    // when the timer ends.
    val TIME_DELAY = 5000L
    // Both flags start false and are only ever set to true here; tryNext needs both.
    var timeFinished = false
    var callsFinished = false

    private lateinit var chosenSwishViewModel: ChosenSwishViewModel
    private lateinit var sendSwishViewModel: SendSwishViewModel
    // Kept so it can be cancelled when the timer is restarted and in onDestroyView.
    private var progressTimer: CountDownTimer? = null

    private val SCREEN_VARIATION_1 = 1
    private val SCREEN_VARIATION_2 = 2
    override fun getScreenName(): String = "Onboarding Analyzing"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Variation 1 shows layout_variation_1. Any other value shows screen_variation_2, but rows
        // are only filled for exactly 2.
        layout_variation_1.visibility = (screenVariation == SCREEN_VARIATION_1).toVisibility()
        screen_variation_2.visibility = (screenVariation != SCREEN_VARIATION_1).toVisibility()
        initAnalyzingList()
        initProgressbar()
        chosenSwishViewModel = ViewModelProvider(this).get(ChosenSwishViewModel::class.java)
        sendSwishViewModel = ViewModelProvider(this).get(SendSwishViewModel::class.java)
        // The observer is tied to the view lifecycle, so values set after the view is destroyed
        // are not delivered here.
        ChosenSwishViewModel.response.observe(viewLifecycleOwner, Observer { resource: Resource<String>? ->
            when (resource!!.status) {
                Status.SUCCESS -> {
                    callsFinished = true
                    resource.data?.let {
                        // Non-null data is saved and handed to the view model. A success with null
                        // data, as PlanProgressObserver posts, skips both and only calls tryNext.
                        saveScreenChoice(it)
                        chosenSwishViewModel.handleResponse(it)
                    }
                    tryNext()
                }
                Status.ERROR -> {
                    // 7008: no internet connection. The swish is requested again once the user
                    // closes the error dialog, by its button or back. callsFinished stays false
                    // until a success arrives.
                    if(ErrorCodes.strErrorToInt(resource.message) == 7008)
                        ErrorDialog.showInternetConnectionErrorDialog(requireActivity(), onClick = { getSwish() })
                    else
                        ErrorDialog.showGeneralError(requireActivity(), onClick = { getSwish() })
                }
                else -> {}
            }
        })
    // Called after the observer is registered, so the first request's result has a listener.
    getSwish()
    }

    private fun getSwish() {
        // Medications make no request: the flag is set at once, and tryNext runs when the timer
        // finishes.
        if (DomainOptions.isMedications()) {
            callsFinished = true
        } else if (DomainOptions.isMeals()) {
            chosenSwishViewModel.getMealsSwish()
        } else {
            getActivitySwish()
        }
    }

    private fun getActivitySwish() {
        //change snooze
        Completable.fromAction {
            // Runs on the IO scheduler and is not awaited; its outcome does not affect navigation.
            sendMealsSnooze()
        }.subscribeOn(Schedulers.io())
            .subscribe()

        // A new observer is added on every call, including each retry from the error dialog.
        sendSwishViewModel.sendDataToServer().observe(viewLifecycleOwner, Observer { resource: Resource<String>? ->
            if (resource!!.status === Status.SUCCESS) {

                    ActivityFeatures.requestPlanProgress()
                        .observe(viewLifecycleOwner, PlanProgressObserver)

            } else if (resource.status === Status.ERROR) {
                // A send failure is forwarded into the shared response, so the ERROR branch above
                // shows a dialog and retries.
                ChosenSwishViewModel.response.value = Resource.error(
                    resource.message.orEmpty(),
                    resource.data
                )
            }
        })
    }

    // Fallback rows for variation 2 when listData is null or empty; each gives a text key and an
    // icon name.
    private val defaultList = listOf(
        FlowModel.Screen.ListData(
            0,
            "OB_analyzing_meals",
            "ic_analyzing_meals"
        ),
        FlowModel.Screen.ListData(
            0,
            "OB_analyzing_bgm",
            "ic_analyzing_bgm"
        ),
        FlowModel.Screen.ListData(
            0,
            "OB_analyzing_sensor",
            "ic_analyzing_sensor"
        ),
        FlowModel.Screen.ListData(
            0,
            "OB_analyzing_activity",
            "ic_analyzing_activity"
        ),
        FlowModel.Screen.ListData(
            0,
            "OB_analyzing_education",
            "ic_analyzing_education"
        )
    )
    private fun initAnalyzingList() {
        if (screenVariation == SCREEN_VARIATION_2) {
            if (listData.isNullOrEmpty()) {
                listData = defaultList
            }
            // Cleared first so that calling this again does not add the rows twice.
            analyzing_rows?.removeAllViews()

            listData!!.forEach {

                // Inflated without attaching, so the row takes its layout params from
                // analyzing_rows and is then added explicitly.
                val analyzingRow = LayoutInflater.from(context).inflate(
                    R.layout.analyzing_row,
                    analyzing_rows,
                    false
                )
                analyzing_rows?.addView(
                    analyzingRow
                )
                it.key?.let { key ->
                    analyzingRow.text_row.setTextKey(key)
                }
                // ic_analyzing_education is passed to getIcon as the fallback icon.
                analyzingRow.image_row
                    .setImageResource(
                        it.getIcon(context, R.drawable.ic_analyzing_education)
                    )
            }
        }
    }

    private fun initProgressbar() {
        AppUtils.show(analyzeProgressbar)

        analyzeProgressbar_2.max = TIME_DELAY.toInt()

        // Cancels any earlier timer so that two never run at once.
        progressTimer?.cancel()
        progressTimer = object : CountDownTimer(TIME_DELAY, 1) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress is the elapsed time: with 3000 ms left, the bar shows 5000 - 3000 =
                // 2000 of 5000, which is 40%.
                analyzeProgressbar_2.progress = (TIME_DELAY.toInt() - millisUntilFinished.toInt())
            }

            override fun onFinish() {
                // The timer ending is not enough on its own; tryNext also waits for callsFinished.
                timeFinished = true
                tryNext()
            }
        }.start()
    }

    private fun tryNext() {
        // Whichever of the timer or the request finishes second passes this check and navigates.
        if (!timeFinished || !callsFinished) return

        var screen: Int
        // Only the Weight domain can lead to EXIT_SCREEN (1), and only when reachedHealthyBMI is
        // true.
        screen = when (DomainOptions.selectedDomain) {
            DomainOptions.Weight -> {
                if (WeightHelper.reachedHealthyBMI()) EXIT_SCREEN else FINAL_MULTIPLE_GOALS_SCREEN
            }
            else -> {
                FINAL_MULTIPLE_GOALS_SCREEN
            }
        }
        nextSelected(screen)
    }

    override fun onDestroyView() {
        // Stops the timer so that onFinish cannot call tryNext after the view is gone.
        progressTimer?.cancel()
        progressTimer = null
        super.onDestroyView()
    }

    private fun sendMealsSnooze() {
        // The snooze date is four weeks from now (a date in week 10 becomes week 14, rolling into
        // the next year if needed), converted to the server string format before it is saved.
        val mealsSnooze = Calendar.getInstance()
        mealsSnooze.add(Calendar.WEEK_OF_YEAR, 4)
        val sf = Utils.convertDateToServerString(mealsSnooze.time)
        MealGoalRepositoryImpl.updateSnoozeDate(sf)
    }
}
