/*
 * Hosts the meal goal result screens in a bottom sheet. The stage and meal goal arrive as
 * arguments and are pushed into a sheet-scoped MealGoalViewModel. Each stage the model emits swaps
 * in a new MealGoalAchievedFragment carrying the same two arguments, and a stage of None closes
 * the sheet.
 */
package com.evvolor.app.presentation.nutrition.view.goal

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.mealslibrary.models.MealGoal

@StabilityInferred(parameters = 0)
class MealGoalAchievedBottomSheet() : BaseBottomSheet() {

    /**
     * Storing both values in the arguments bundle lets the fragment manager restore them when it
     * recreates the sheet through the no-argument constructor.
     */
    constructor(mealGoal: MealGoal, stage: Stage) : this() {
        arguments = Bundle().apply {
            putParcelable("meal_goal_data_Key", mealGoal)
            putSerializable("meal_goal_fragment_Key", stage)
        }
    }

    /**
     * Throws if the sheet was created without arguments or without a meal goal.
     */
    private val mealGoal get() = requireArguments().getParcelable<MealGoal>("meal_goal_data_Key")!!
    private val stage get() = requireArguments().getSerializable("meal_goal_fragment_Key") as Stage
    private lateinit var model: MealGoalViewModel

    enum class Stage {
        None,
        SuccessAfterMealReport,
        SuccessFirstScreen,
        SuccessSecondScreen,
        FailedFirstScreen,
        FailedSecondScreen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model = ViewModelProvider(this)[MealGoalViewModel::class.java]
        model.stage.observe(viewLifecycleOwner, {
            if (it == Stage.None) dismissAllowingStateLoss()
            else replaceFragment(setFragment(it))
        })
        // Set after the observer is attached so the initial stage immediately shows its first
        // child fragment.
        model.stage.value = stage
    }

    private fun replaceFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    private fun setFragment(stage: Stage): Fragment =
        MealGoalAchievedFragment().apply {
            arguments = Bundle().apply {
                putSerializable("meal_goal_fragment_Key", stage)
                putParcelable("meal_goal_data_Key", mealGoal)
            }
        }

    companion object
}
