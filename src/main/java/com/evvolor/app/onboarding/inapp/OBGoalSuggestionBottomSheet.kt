/*
 * Runs an in-app goal setup flow inside a bottom sheet, for either a physical-activity goal or a
 * meals goal, chosen by the "goal_selected" argument. onViewCreated records that the flow was
 * started, puts the first stage into OBGoalSuggestionViewModel and observes the stage LiveData.
 * Each stage change swaps the matching child fragment into the container. Child screens report
 * through the OnScreenCompletedListener callbacks, and the back and next handlers move the stage
 * along a fixed sequence. At set steps they send questionnaire answers or the chosen goal to the
 * server behind a loading dialog, and dismissing an activity flow may send a stored default goal.
 */
package com.evvolor.app.onboarding.inapp

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.data.nutrition.repo.goal.MealGoalRepositoryImpl
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.onboarding.fragments.OBActivityLevelListFragment
import com.evvolor.app.onboarding.fragments.OBChallengesListFragment
import com.evvolor.app.onboarding.fragments.OBChooseSwishListFragment
import com.evvolor.app.onboarding.fragments.OBFinalGoalFragment
import com.evvolor.app.onboarding.fragments.OBManualActivitySelectFragment
import com.evvolor.app.onboarding.fragments.OBMealsPlacesListFragment
import com.evvolor.app.onboarding.fragments.OBNewGoalSuggestion
import com.evvolor.app.onboarding.fragments.OBRestrictionsListFragment
import com.evvolor.app.onboarding.fragments.OBWhereActivityListFragment
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.viewModels.MealsQuestionnaireViewModel
import com.evvolor.app.onboarding.viewModels.PhysicalActivityQuestionnaireViewModel
import com.evvolor.app.onboarding.viewModels.SendSwishViewModel
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import com.evvolor.core.api.callbacks.GeneralCallback

/**
 * Acts as the listener for its child screens, so navigation is driven from here by changing the
 * stage values rather than by the children themselves.
 */
class OBGoalSuggestionBottomSheet : BaseBottomSheet(), OBBaseFragment.OnScreenCompletedListener {

    /**
     * Holds the current stage of both flows; only the stage that onViewCreated sets is moved
     * forward or back by this class.
     */
    private lateinit var suggestionViewModel: OBGoalSuggestionViewModel
    private lateinit var mealsQuestionnaireViewModel: MealsQuestionnaireViewModel
    private lateinit var activityQuestionnaireViewModel: PhysicalActivityQuestionnaireViewModel
    private lateinit var sendSwishViewModel: SendSwishViewModel
    /**
     * Scoped to this sheet; its noActivityGoal value decides in onDismiss whether a default
     * activity goal is sent.
     */
    private lateinit var activityGoalViewModel: ActivityGoalModel
    /**
     * Set once from the arguments, and read again in onDismiss to limit the default-goal logic to
     * the activity flow.
     */
    private lateinit var goalSelected: GoalSelected

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrongly typed argument returns early, before any view model is fetched or
        // any observer is attached, so the sheet shows no child screen.
        goalSelected = arguments?.getSerializable("goal_selected") as? GoalSelected ?: return


        val closeButton = view.findViewById<View>(R.id.close)
        AppUtils.hide(closeButton)

        // All five view models come from ViewModelProvider(this), so they live in this sheet's
        // store and are shared by every handler below.
        suggestionViewModel = ViewModelProvider(this).get(OBGoalSuggestionViewModel::class.java)
        mealsQuestionnaireViewModel = ViewModelProvider(this).get(MealsQuestionnaireViewModel::class.java)
        activityQuestionnaireViewModel = ViewModelProvider(this).get(PhysicalActivityQuestionnaireViewModel::class.java)
        sendSwishViewModel = ViewModelProvider(this).get(SendSwishViewModel::class.java)
        activityGoalViewModel = ViewModelProvider(this).get(ActivityGoalModel::class.java)
        // Registers an observer that does nothing, which keeps this LiveData active for the view
        // lifecycle; onDismiss later reads noActivityGoal.value directly instead of reacting to
        // changes.
        activityGoalViewModel.noActivityGoal.observe(
            viewLifecycleOwner,
            Observer {
            },
        )

        if (goalSelected === GoalSelected.Activity) {
            sendSwishViewModel.setDomain(DomainOptions.Activity)
            // commit() writes synchronously, so today's date, as formatted by Utils.dateFormat, is
            // stored under "activity_goal_date" before the flow begins.
            Core.getInstance().sharedPreferences.edit().putString(
                "activity_goal_date",
                Utils.dateFormat(Date()),
            ).commit()
            // The value is set before the observer below is attached. LiveData hands its latest
            // value to an observer once it becomes active, so the SetGoal screen still appears.
            suggestionViewModel.activityStages.value = ActivityStages.SetGoal
        } else if (goalSelected === GoalSelected.Meals) {
            sendSwishViewModel.setDomain(DomainOptions.Meals)
            // Adding 4 to WEEK_OF_YEAR moves the calendar 28 days ahead, rolling over month and
            // year as needed. That moved time is sent as the meal goal snooze date.
            val cal = Calendar.getInstance()
            cal.add(Calendar.WEEK_OF_YEAR, 4)
            val timeStamp = Utils.convertDateToServerString(cal.time)
            // Runs the repository update on the io scheduler so it stays off the main thread; its
            // completion is not observed here.
            Completable.fromAction{
                MealGoalRepositoryImpl.updateSnoozeDate(timeStamp)
            }.subscribeOn(Schedulers.io()).subscribe()
            suggestionViewModel.mealsStages.value = MealsStages.SetGoal
        }

        // Maps each activity stage to one screen; Done and None both close the sheet. The else
        // branch only catches values outside the listed stages, such as null.
        suggestionViewModel.activityStages.observe(viewLifecycleOwner) { stages ->
            when (stages) {
                // The entry screen gets only the goal type and no back bundle, unlike every later
                // screen.
                ActivityStages.SetGoal -> replaceFragment(
                    OBNewGoalSuggestion().apply {
                        arguments = bundleOf(
                            "goal_selected" to GoalSelected.Activity,
                        )
                    },
                )

                ActivityStages.ActivityLevel -> replaceFragment(
                    OBActivityLevelListFragment().apply {
                        // getBundleForBack() with no argument tags the screen with
                        // DomainOptions.Activity.
                        arguments = getBundleForBack()
                    },
                )

                ActivityStages.ActivityWhere -> replaceFragment(
                    OBWhereActivityListFragment().apply {
                        arguments = getBundleForBack()
                    },
                )

                ActivityStages.ActivityType -> replaceFragment(
                    OBManualActivitySelectFragment().apply {
                        arguments = getBundleForBack()
                    },
                )

                ActivityStages.TermGoal -> replaceFragment(
                    OBChooseSwishListFragment().apply {
                        arguments = getBundleForBack()
                    },
                )

                ActivityStages.FinalScreen -> replaceFragment(
                    OBFinalGoalFragment().apply {
                        arguments = getBundleForBack()
                    },
                )

                ActivityStages.Done -> {
                    dismissAllowingStateLoss()
                }

                ActivityStages.None -> {
                    dismissAllowingStateLoss()
                }

                else -> {
                }
            }
        }


        // Maps each meals stage to one screen. Unlike the activity flow, Done shows a final
        // bottom-sheet screen and only None closes the sheet.
        suggestionViewModel.mealsStages.observe(viewLifecycleOwner) { stages ->
            when (stages) {
                MealsStages.SetGoal -> replaceFragment(
                    OBNewGoalSuggestion().apply {
                        arguments = bundleOf(
                            "goal_selected" to GoalSelected.Meals,
                        )
                    },
                )

                MealsStages.Restrictions -> replaceFragment(
                    OBRestrictionsListFragment().apply {
                        arguments = getBundleForBack(DomainOptions.Meals)
                    },
                )

                MealsStages.Challenges -> replaceFragment(
                    OBChallengesListFragment().apply {
                        arguments = getBundleForBack(DomainOptions.Meals)
                    },
                )

                MealsStages.Places -> replaceFragment(
                    OBMealsPlacesListFragment().apply {
                        arguments = getBundleForBack(DomainOptions.Meals)
                    },
                )

                MealsStages.ChooseGoal -> replaceFragment(
                    OBChooseSwishListFragment().apply {
                        arguments = getBundleForBack(DomainOptions.Meals)
                    },
                )

                // Reached after the meal goal is reloaded in nextSelectedForMeals; the next press
                // from here sets None, which dismisses.
                MealsStages.Done -> {
                    replaceFragment(
                        OBFinalGoalBottomSheetFragment().apply {
                            arguments = getBundleForBack(DomainOptions.Meals)
                        },
                    )
                }

                MealsStages.None -> {
                    dismissAllowingStateLoss()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Both helpers run on every back press, and each one switches on its own stage LiveData, so
     * the outcome depends on which stage values are currently set.
     */
    override fun backSelected() {
        backSelectedForActivity()
        backSelectedForMeals()
    }

    /**
     * The index and callback from the child are not used; the move is decided only by the current
     * stage values.
     */
    override fun nextSelected(
        index: Int,
        callback: ((Resource<String>) -> Boolean)?,
    ) {
        nextSelectedForActivity()
        nextSelectedForMeals()
    }

    /**
     * Jumping to a specific screen has no effect in this sheet.
     */
    override fun goToSpecific(className: Class<*>) {

    }

    /**
     * dismissAllowingStateLoss lets the sheet close even after its state has been saved, where a
     * plain dismiss would throw.
     */
    override fun onDismiss() {
        dismissAllowingStateLoss()
    }

    /**
     * Sends a default goal only when all three hold: the flow is Activity, "PA_DEFAULT_GOAL" holds
     * a value other than -1, and noActivityGoal is true. When the key was never written, getInt
     * returns the -1 default and nothing is sent.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (goalSelected === GoalSelected.Activity) {
            if (Core.getInstance().sharedPreferences.getInt(
                    "PA_DEFAULT_GOAL",
                    -1,
                ) != -1
            ) {
                if (activityGoalViewModel.noActivityGoal.value == true) {
                    sendDefaultPAGoal()
                }
            }
        }
    }

    /**
     * Copies the stored default goal id into "KEY_SELECTED_SWISH" as a string and then sends it.
     * For example, an id of 7 becomes "7", and a missing id becomes "0".
     */
    private fun sendDefaultPAGoal() {
        Core.getInstance().sharedPreferences.edit().putString(
            "KEY_SELECTED_SWISH",
            Core.getInstance().sharedPreferences.getInt("PA_DEFAULT_GOAL_ID", 0).toString(),
        ).commit()
        // ViewModelProvider(this) returns the instance already held in this sheet's store if one
        // exists, rather than building a new one.
        sendSwishViewModel = ViewModelProvider(this).get(SendSwishViewModel::class.java)
        sendSwishViewModel.sendSwish(object : GeneralCallback<JSONObject>() {
            override fun onResponse(body: JSONObject) {
                Logger.d("sendDefaultPAGoal", "Success: requesting plan")
                // On success a plan progress request is started; the LiveData it returns is not
                // observed here.
                ActivityFeatures.requestPlanProgress()
            }

            override fun onNullResponse() {
                super.onNullResponse()
                // A null body is routed through failure so it is logged the same way as an error.
                failure("Null Response")
            }

            override fun failure(error: String?) {
                Logger.d("sendDefaultPAGoal", "Failure: $error")
            }
        })
    }

    /**
     * Every screen after the entry one gets "fromGoalSuggestion" = true and its domain under
     * "key_current_domain". The default is Activity, so only the meals flow passes an argument.
     */
    private fun getBundleForBack(currentDomainOption: DomainOptions = DomainOptions.Activity): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("fromGoalSuggestion", true)
        bundle.putSerializable("key_current_domain", currentDomainOption)
        return bundle
    }

    private fun replaceFragment(fragment: Fragment) {
        Logger.d("OBGoalSuggestionBottomSheet", "showing: OBGoalSuggestionBottomSheet")
        // commit() is asynchronous, so the new fragment's view does not exist yet when this
        // returns.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment).commit()
        // The posted block is queued on the main looper behind the transaction, so it can look up
        // the view of the newest child fragment.
        Handler(Looper.getMainLooper()).post {
            val list = childFragmentManager.fragments
            if (list.isNotEmpty()) {
                // Looks for a FrameLayout with the fragment_container id inside the child's own
                // view and sets its default height to wrap content. The cast requires that
                // FrameLayout's parent to be a ConstraintLayout.
                list.last().view?.let { view ->
                    view.findViewById<FrameLayout>(R.id.fragment_container)?.let {
                        (it.layoutParams as ConstraintLayout.LayoutParams).matchConstraintDefaultHeight =
                            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP
                        it.requestLayout()
                    }
                }
            }
        }
    }

    private fun backSelectedForActivity() {
        // Back order is SetGoal ← ActivityLevel ← ActivityType ← ActivityWhere. TermGoal goes back
        // to ActivityWhere.
        when (suggestionViewModel.activityStages.value) {
            // Back from the first screen closes the sheet, as does back from None.
            ActivityStages.SetGoal -> {
                dismissAllowingStateLoss()
            }

            ActivityStages.ActivityLevel -> {
                suggestionViewModel.activityStages.value = ActivityStages.SetGoal
            }

            ActivityStages.ActivityType -> {
                suggestionViewModel.activityStages.value = ActivityStages.ActivityLevel
            }

            ActivityStages.ActivityWhere -> {
                suggestionViewModel.activityStages.value = ActivityStages.ActivityType
            }

            ActivityStages.TermGoal -> {
                suggestionViewModel.activityStages.value = ActivityStages.ActivityWhere
            }

            // Back from the final screen returns to goal selection, TermGoal, and not to the
            // questionnaire.
            ActivityStages.FinalScreen -> {
                suggestionViewModel.activityStages.value = ActivityStages.TermGoal
            }

            ActivityStages.None -> {
                dismissAllowingStateLoss()
            }

            else -> {
            }
        }
    }

    /**
     * Mirrors the forward order SetGoal, Restrictions, Challenges, Places, ChooseGoal. Done falls
     * to the empty else branch, so back does nothing on the final meals screen.
     */
    private fun backSelectedForMeals() {
        when (suggestionViewModel.mealsStages.value) {
            MealsStages.SetGoal -> {
                dismissAllowingStateLoss()
            }

            MealsStages.Restrictions -> {
                suggestionViewModel.mealsStages.value = MealsStages.SetGoal
            }

            MealsStages.Challenges -> {
                suggestionViewModel.mealsStages.value = MealsStages.Restrictions
            }

            MealsStages.Places -> {
                suggestionViewModel.mealsStages.value = MealsStages.Challenges
            }

            MealsStages.ChooseGoal -> {
                suggestionViewModel.mealsStages.value = MealsStages.Places
            }

            MealsStages.None -> {
                dismissAllowingStateLoss()
            }

            else -> {
            }
        }
    }

    /**
     * Moves the activity flow forward. SetGoal, Done and None have no branch here, so a next press
     * on them changes nothing in this method.
     */
    private fun nextSelectedForActivity() {
        when (suggestionViewModel.activityStages.value) {
            ActivityStages.ActivityLevel -> {
                suggestionViewModel.activityStages.value = ActivityStages.ActivityType
            }

            ActivityStages.ActivityType -> {
                suggestionViewModel.activityStages.value = ActivityStages.ActivityWhere
            }

            // Sends the questionnaire answers before goal selection. The dialog stays open through
            // any status other than SUCCESS or ERROR, and an error leaves the stage unchanged so
            // the user can try again.
            ActivityStages.ActivityWhere -> {
                val progressDialog = EvvolorLoadingDialog(
                    requireContext(),
                    Dictionary.get("Loading_sending_data"),
                )
                progressDialog.show()
                // Observed with the fragment's own lifecycle rather than the view lifecycle, like
                // the other send requests below.
                this.activityQuestionnaireViewModel.sendDataToServer().observe(this) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            progressDialog.dismiss()
                            // The response is handled only when data is non-null, but the stage
                            // still advances to TermGoal on any SUCCESS.
                            resource.data?.let { activityQuestionnaireViewModel.handleResponse(it) }
                            suggestionViewModel.activityStages.value = ActivityStages.TermGoal
                        }

                        Status.ERROR -> {
                            progressDialog.dismiss()
                            ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                        }

                        else -> {}
                    }
                }
            }

            // Two calls run in sequence: the chosen goal is sent, and only after that succeeds is
            // plan progress requested. FinalScreen is reached only when both succeed, and the
            // dialog stays open in between.
            ActivityStages.TermGoal -> {
                val progressDialog = EvvolorLoadingDialog(
                    requireContext(),
                    Dictionary.get("Loading_sending_data"),
                )
                progressDialog.show()
                this.sendSwishViewModel.sendDataToServer().observe(this) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            ActivityFeatures.requestPlanProgress()
                                .observe(this@OBGoalSuggestionBottomSheet.viewLifecycleOwner) it@{
                                        resource1: Resource<String> ->
                                    when (resource1!!.status) {
                                        Status.SUCCESS -> {
                                            progressDialog.dismiss()
                                            suggestionViewModel.activityStages.value =
                                                ActivityStages.FinalScreen
                                        }

                                        Status.ERROR -> {
                                            progressDialog.dismiss()
                                            ErrorDialog.showInternetConnectionErrorDialog(
                                                requireContext(),
                                            )
                                        }

                                        else -> {}
                                    }
                                }
                        }

                        Status.ERROR -> {
                            progressDialog.dismiss()
                            ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                        }

                        else -> {}
                    }
                }
            }

            // Done makes the observer dismiss the sheet.
            ActivityStages.FinalScreen -> {
                suggestionViewModel.activityStages.value = ActivityStages.Done
            }

            else -> {
            }
        }
    }

    /**
     * Meals counterpart of the forward handler. SetGoal and None have no branch here, and Done
     * moves to None, which the observer turns into a dismissal.
     */
    private fun nextSelectedForMeals() {
        when (suggestionViewModel.mealsStages.value) {
            MealsStages.Restrictions -> {
                suggestionViewModel.mealsStages.value = MealsStages.Challenges
            }

            MealsStages.Challenges -> {
                suggestionViewModel.mealsStages.value = MealsStages.Places
            }

            // Sends the meals questionnaire and moves to ChooseGoal on success. On error it shows
            // the connection dialog and stays on Places.
            MealsStages.Places -> {
                val progressDialog = EvvolorLoadingDialog(
                    requireContext(),
                    Dictionary.get("Loading_sending_data"),
                )
                progressDialog.show()
                this.mealsQuestionnaireViewModel.sendDataToServer().observe(this) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            progressDialog.dismiss()
                            resource.data?.let { mealsQuestionnaireViewModel.handleResponse(it) }
                            suggestionViewModel.mealsStages.value = MealsStages.ChooseGoal
                        }

                        Status.ERROR -> {
                            progressDialog.dismiss()
                            ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                        }

                        else -> {}
                    }
                }
            }

            // Sends the chosen goal, then reloads the meal goal. The final Done screen appears
            // only after both calls succeed.
            MealsStages.ChooseGoal -> {
                val progressDialog = EvvolorLoadingDialog(
                    requireContext(),
                    Dictionary.get("Loading_sending_data"),
                )
                progressDialog.show()
                this.sendSwishViewModel.sendDataToServer().observe(this) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            // An empty MediatorLiveData is observed first and then handed to
                            // MealFeatures.getMealGoal, which delivers its result into it. The
                            // inner lambda's resource parameter shadows the outer one.
                            val resourceMediatorLiveData = MediatorLiveData<Resource<String>>()
                            resourceMediatorLiveData.observe(viewLifecycleOwner) { resource ->
                                when (resource.status) {
                                    Status.SUCCESS -> {
                                        // The stage is set before the dialog closes, so the final
                                        // screen is already being swapped in as the loading dialog
                                        // goes away.
                                        suggestionViewModel.mealsStages.value = MealsStages.Done
                                        progressDialog.dismiss()
                                    }

                                    Status.ERROR -> {
                                        progressDialog.dismiss()
                                        ErrorDialog.showInternetConnectionErrorDialog(
                                            requireContext(),
                                        )
                                    }

                                    else -> {}
                                }
                            }
                            MealFeatures.getMealGoal(resourceMediatorLiveData)
                        }

                        Status.ERROR -> {
                            progressDialog.dismiss()
                            ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                        }

                        else -> {}
                    }

                }
            }

            MealsStages.Done -> {
                suggestionViewModel.mealsStages.value = MealsStages.None
            }

            else -> {
            }
        }
    }

    /**
     * Flow order comes from the back and next handlers, not from declaration order. None closes
     * the sheet, while Done shows the final screen.
     */
    enum class MealsStages {
        SetGoal,
        Restrictions,
        Challenges,
        Places,
        ChooseGoal,
        None,
        Done,
    }

    /**
     * Declaration order differs from the flow: next goes ActivityLevel, ActivityType,
     * ActivityWhere, TermGoal, FinalScreen, Done. Both None and Done close the sheet.
     */
    enum class ActivityStages {
        SetGoal,
        ActivityLevel,
        ActivityType,
        ActivityWhere,
        TermGoal,
        FinalScreen,
        None,
        Done,
    }

    /**
     * Passed as a Serializable under "goal_selected", both into this sheet and into the entry
     * OBNewGoalSuggestion screen.
     */
    enum class GoalSelected {
        Activity,
        Meals,
    }

    companion object
}
