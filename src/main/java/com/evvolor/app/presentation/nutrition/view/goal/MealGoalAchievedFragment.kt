/*
 * Shows one stage of a meal-goal result screen inside a parent fragment, filling a progress bar,
 * labels, images and a styled header/description text from a MealGoal argument. The stage comes
 * from a serialized argument and picks which texts, images and visibility changes apply. It shares
 * a MealGoalViewModel scoped to the parent fragment, and the whole screen is rebuilt each time
 * that model's lastMealGoal emits. The confirm button writes the next stage into the same model: a
 * first success or failure screen moves to its matching second screen, and every other stage sets
 * None.
 */
package com.evvolor.app.presentation.nutrition.view.goal

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.MealGoal

import kotlinx.android.synthetic.main.meals_achieved_fragment.*

class MealGoalAchievedFragment : AnalyticsFragment(R.layout.meals_achieved_fragment) {

    // Assigned in onViewCreated, so reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var model: MealGoalViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the parent fragment, not this one, makes the stage written by the confirm
        // button land in the instance the parent holds; the fragment must be nested for the
        // non-null assertion to pass.
        model = ViewModelProvider(parentFragment!!).get(MealGoalViewModel::class.java)

        arguments?.let { args ->
            //let cos de stage can't be null
            args.getSerializable("meal_goal_fragment_Key")?.let { stage ->
                model.lastMealGoal.observe(viewLifecycleOwner, Observer { newGoal ->
                    val mealGoal = arguments?.getParcelable<MealGoal>("meal_goal_data_Key")!!
                    // Max is set before progress because ProgressBar clamps progress to the
                    // current max, 100 by default; with finalGoal 150 and currentGoal 120, setting
                    // progress first would clamp it to 100.
                    goalProgressbar.max = mealGoal.finalGoal
                    goalProgressbar.progress = mealGoal.currentGoal

                    //Update texts for header and description
                    var header = Dictionary.get(mealGoal.mealKey + "_header")
                    // Both are vars because the two second-screen stages replace them with texts
                    // for the newly observed goal.
                    var description = Dictionary.get(mealGoal.mealKey + "_description")

                    // Only this stage hides the confirm button and saves the goal's destination
                    // date.
                    if (stage == MealGoalAchievedBottomSheet.Stage.SuccessAfterMealReport) {
                        Segment.reportScreen("Meals Goal Status")
                        titleLbl.setTextKey("Meals_goal_completed_title")
                        subTitleLbl.setTextKey("Meals_goal_completed_subtitle")
                        AppUtils.hide(imageTop)
                        AppUtils.show(imageTopLotti)
                        AppUtils.hide(confirmBtn)
                        Logger.d("MEAL_ACHIEVED", "SAVING ACHIEVED DATE")
                        // apply() queues the write, so the stored value is not on disk when this
                        // call returns.
                        Core.getInstance().sharedPreferences.edit().putString(
                            "last_completed_goal_destination",
                            mealGoal.destinationGoalDate
                        ).apply()
                    } else if (stage == MealGoalAchievedBottomSheet.Stage.SuccessFirstScreen) {
                        Segment.reportScreen("Meals Goal Status")
                        titleLbl.setTextKey("Meals_goal_completed_title")
                        subTitleLbl.setTextKey("Meals_goal_completed_subtitle")
                        confirmBtn.setTextKey("Meals_goal_done_button")
                        AppUtils.hide(imageTop)
                        AppUtils.show(imageTopLotti)
                    } else if (stage == MealGoalAchievedBottomSheet.Stage.SuccessSecondScreen) {
                        Segment.reportScreen("Meals New Goal")
                        titleLbl.setTextKey("Meals_goal_completed_new_title")
                        subTitleLbl.setTextKey("Meals_goal_completed_new_subtitle")
                        confirmBtn.setTextKey("Meals_goal_done_button")
                        imageTop.setImageResource(R.drawable.ic_meals_success_next_bit)
                        AppUtils.hide(goalProgressbar)
                        AppUtils.hide(progressImage)
                        bottomLbl.gravity = Gravity.CENTER

                        // Keys come from the emitted goal rather than the argument, so the second
                        // screens describe the next goal.
                        header = Dictionary.get(newGoal?.mealKey + "_header")
                        description = Dictionary.get(newGoal?.mealKey + "_description")
                    } else if (stage == MealGoalAchievedBottomSheet.Stage.FailedFirstScreen) {
                        Segment.reportScreen("Meals Goal Status")
                        titleLbl.setTextKey("Meals_goal_failed_title")
                        subTitleLbl.setTextKey("Meals_goal_failed_subtitle")
                        confirmBtn.setTextKey("Meals_goal_done_button")
                        imageTop.setImageResource(R.drawable.ic_meals_failed_bit)
                        AppUtils.hide(progressImage)
                        // The failed first screen keeps the progress bar visible and only recolors
                        // the bottom text red.
                        bottomLbl.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_500))
                    } else if (stage == MealGoalAchievedBottomSheet.Stage.FailedSecondScreen) {
                        Segment.reportScreen("Meals New Goal")
                        titleLbl.setTextKey("Meals_goal_failed_new_title")
                        subTitleLbl.setTextKey("Meals_goal_failed_new_subtitle")
                        confirmBtn.setTextKey("Meals_goal_done_button")
                        imageTop.setImageResource(R.drawable.ic_meals_failed_next_bit)
                        AppUtils.hide(goalProgressbar)
                        AppUtils.hide(progressImage)
                        bottomLbl.gravity = Gravity.CENTER

                        header = Dictionary.get(newGoal?.mealKey + "_header")
                        description = Dictionary.get(newGoal?.mealKey + "_description")
                    }

                    // Header line is colored and enlarged above the description
                    val spannable = SpannableString("$header\n$description")
                    val cs = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_1_4))
                    // Both spans cover only the header: for a header of 9 characters they run from
                    // 0 to 9, leaving the newline and description unstyled; EXCLUSIVE_EXCLUSIVE
                    // keeps text typed at either edge out of the span.
                    spannable.setSpan(cs, 0, header.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(
                        RelativeSizeSpan(1.25f),
                        0,
                        header.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    bottomLbl.text = spannable

                    // A new listener replaces the old one on each emission; it compares the stage
                    // captured from the arguments, so a click changes only the model's stage,
                    // never the branch this fragment showed.
                    confirmBtn.setOnClickListener {
                        if (stage == MealGoalAchievedBottomSheet.Stage.SuccessFirstScreen) {
                            model.stage.value = MealGoalAchievedBottomSheet.Stage.SuccessSecondScreen
                        } else if (stage == MealGoalAchievedBottomSheet.Stage.FailedFirstScreen) {
                            model.stage.value = MealGoalAchievedBottomSheet.Stage.FailedSecondScreen
                        } else {
                            // Reached by both second screens and any other stage value.
                            model.stage.value = MealGoalAchievedBottomSheet.Stage.None
                        }
                    }
                })
            }
        }
    }
    override fun getScreenName(): String = ""

}
