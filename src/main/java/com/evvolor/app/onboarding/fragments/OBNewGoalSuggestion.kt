/*
 * Shows a goal reminder card for either the activity goal or the meals goal, chosen by the
 * "goal_selected" argument, and lets the user start setting a new goal or skip it. The card fills
 * its icon and texts from dictionary keys and reports a screen to Segment. Both buttons act only
 * by writing a stage into an OBGoalSuggestionViewModel taken from the parent fragment's
 * ViewModelProvider, so the fragment must be nested inside a parent fragment.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.inapp.OBGoalSuggestionBottomSheet
import com.evvolor.app.onboarding.inapp.OBGoalSuggestionViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

class OBNewGoalSuggestion : OBBaseFragment(R.layout.goal_activity_suggestion_menu) {

    //Variables:
    private lateinit var goalSelected: OBGoalSuggestionBottomSheet.GoalSelected
    private lateinit var suggestionViewModel: OBGoalSuggestionViewModel

    override fun getScreenName(): String {
        return ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setParamsForBottomSheet(false)
        super.onViewCreated(view, savedInstanceState)
        view.background = ContextCompat.getDrawable(requireContext(), R.drawable.round_top_corners)

        // A missing argument, or one that is not a GoalSelected, returns here, so the view model
        // is never fetched and neither button gets its text or listener.
        goalSelected = arguments?.getSerializable("goal_selected") as? OBGoalSuggestionBottomSheet.GoalSelected ?: return
        if (goalSelected ==  OBGoalSuggestionBottomSheet.GoalSelected.Activity) {
            requireView().findViewById<ImageView>(EvvolorId.icIcon).setImageResource(R.drawable.emoji_activity_goal_bit)
            requireView().findViewById<DictionaryTextView>(EvvolorId.successHeader).setTextKey("Activity_goal_reminder_title")
            requireView().findViewById<DictionaryTextView>(EvvolorId.successAmount).setTextKey("Activity_goal_reminder_subtitle")

            AppUtils.hide(requireView().findViewById<DictionaryTextView>(EvvolorId.successSubtitle))
            Segment.reportScreen("Activity Set Goal")
        } else if (goalSelected == OBGoalSuggestionBottomSheet.GoalSelected.Meals) {
            requireView().findViewById<ImageView>(EvvolorId.icIcon).setImageResource(R.drawable.ic_meals_failed_next_bit)
            requireView().findViewById<DictionaryTextView>(EvvolorId.successHeader).setTextKey("Meals_goal_reminder_title")
            requireView().findViewById<DictionaryTextView>(EvvolorId.successAmount).setTextKey("Meals_goal_reminder_subtitle")
            // The meals subtitle appears only if the dictionary has "Meals_goal_flow". Otherwise
            // it is made invisible, which keeps its space in the layout, while the activity branch
            // hides it.
            requireView().findViewById<DictionaryTextView>(EvvolorId.successSubtitle).apply {
                val subtitle = Dictionary.getOrNull("Meals_goal_flow")
                if (subtitle != null) {
                    this.text = subtitle
                    AppUtils.show(this)
                } else {
                    AppUtils.invisible(this)
                }
            }
            Segment.reportScreen("Meal Set Goal")
        }

        // parentFragment!! throws if this fragment has no parent. Scoping the view model to the
        // parent lets the parent see the stage changes made below.
        suggestionViewModel = ViewModelProvider(parentFragment!!)[OBGoalSuggestionViewModel::class.java]
        val confirmBtn = requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn)
        confirmBtn.setTextKey("Set_new_goal_button")

        // Confirm moves the flow to its first stage: ActivityLevel for activity, Restrictions for
        // meals. Any other GoalSelected value does nothing.
        confirmBtn.setOnClickListener {
            if (goalSelected ==  OBGoalSuggestionBottomSheet.GoalSelected.Activity) {
                suggestionViewModel.activityStages.value = OBGoalSuggestionBottomSheet.ActivityStages.ActivityLevel
            } else if (goalSelected == OBGoalSuggestionBottomSheet.GoalSelected.Meals) {
                suggestionViewModel.mealsStages.value = OBGoalSuggestionBottomSheet.MealsStages.Restrictions
            }
        }

        val optionalBtn = requireView().findViewById<DictionaryButton>(EvvolorId.optionalBtn)
        // -1 is the fallback for no stored default, and isPaObtainedDefault treats it that way.
        val paDefaultGoal = Core.getInstance().sharedPreferences.getInt("PA_DEFAULT_GOAL", -1)
        val isPaObtainedDefault: Boolean = goalSelected == OBGoalSuggestionBottomSheet.GoalSelected.Activity && paDefaultGoal != -1
        // The default-goal text is used only for activity with a stored default. The argument
        // paDefaultGoal / 5 is passed either way: a stored 150 gives "30", and -1 gives "0"
        // because integer division truncates toward zero.
        optionalBtn.setTextKey(if (isPaObtainedDefault) {
            "Pa_select_default_button"
        } else {
            "Later_button"
        }, (paDefaultGoal / 5).toString())

        // Analytics are reported before the stage is cleared to None. The "daily_minutes" value is
        // the raw stored number, not the number divided by 5 that is shown on the button.
        optionalBtn.setOnClickListener {
            if (isPaObtainedDefault) {
                Segment.reportButton("select default", Pair.create("daily_minutes", paDefaultGoal.toString()))
            } else {
                Segment.reportButton("later")
            }
            if (goalSelected == OBGoalSuggestionBottomSheet.GoalSelected.Activity) {
                suggestionViewModel.activityStages.value = OBGoalSuggestionBottomSheet.ActivityStages.None
            } else if (goalSelected == OBGoalSuggestionBottomSheet.GoalSelected.Meals) {
                suggestionViewModel.mealsStages.value = OBGoalSuggestionBottomSheet.MealsStages.None
            }
        }
    }
}
