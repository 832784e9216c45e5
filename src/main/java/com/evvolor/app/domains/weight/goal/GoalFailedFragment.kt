/*
 * Shows the result screen for a goal that was not met. It picks one of three states from the
 * start, current and goal weights. The current weight comes from UserEvvolor and the goal from
 * WeightGoalManager; without a current goal, the texts keep their layout defaults. Each state sets
 * its own icon and dictionary keys, and the two weight-loss states also show the amount lost and a
 * colored remaining amount. The view model is then told the goal finished, and the buttons move
 * the shared stage to ChooseGoal or Exit.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.roundString
import com.evvolor.core.utils.roundTo
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.getWeightLabel
import com.evvolor.weightlib.getWeightWithLabel

import kotlin.math.absoluteValue

class GoalFailedFragment : AnalyticsFragment(R.layout.fragment_goal_failed_menu) {

    override fun getScreenName(): String = "Weight Goal Failed"

    private lateinit var weightGoalViewModel: WeightGoalViewModel
    private val WEIGHT_LOSS_PERCENTAGE_THRESHOLD = 1.4 // multiplier on the current weight that separates the below-40% and above-40% states
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weightGoalViewModel =
            ViewModelProvider(this.parentFragment!!).get(WeightGoalViewModel::class.java)

        //Now weight.
        val currentWeight = UserEvvolor.getInstance().weightUser
        val currentGoal = WeightGoalManager.getCurrentGoal()
        if (currentGoal != null) {
            val startWeight = currentGoal.startWeight
            // This is positive when weight went down since the goal started. It is shown only in
            // the two loss states, rounded to whole units.
            val absoluteWeightChange = startWeight - currentWeight

            // Distance to the goal in either direction, rounded with roundTo(0) and raised to at
            // least 0.5, so a difference that rounds to zero is shown as 0.5.
            val remainingGoalAmount = (currentGoal.weightGoal!! - currentWeight).absoluteValue.roundTo(0).coerceAtLeast(0.5f)
            // A current weight equal to or above the start weight counts as no loss. This state
            // hides the amount line and shows no remaining amount.
            if (startWeight <= currentWeight) {  // No weight loss
                view.findViewById<ImageView>(R.id.icIcon).setImageResource(R.drawable.ic_weight_goal_failed_no_loss_bit)
                view.findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Weight_goal_state_0_title")
                view.findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey("Weight_goal_state_0_subtitle")
                AppUtils.hide(view.findViewById<DictionaryTextView>(R.id.successAmount))
                view.findViewById<DictionaryTextView>(R.id.successLeft).setTextKey("Weight_goal_state_0_text")
            } else if (currentWeight*WEIGHT_LOSS_PERCENTAGE_THRESHOLD > startWeight) { //below 40%
                view.findViewById<ImageView>(R.id.icIcon).setImageResource(R.drawable.ic_weight_goal_failed_some_loss_bit)
                view.findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Weight_goal_state_below40_title")
                view.findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey("Weight_goal_state_below40_subtitle")
                // The [goal] and [unit] placeholders are filled with the whole-unit loss and the
                // current weight label.
                view.findViewById<DictionaryTextView>(R.id.successAmount).setTextKey("Weight_goal_completed_value",
                    null,null,mapOf("[goal]" to absoluteWeightChange.roundString(0),"[unit]" to getWeightLabel()))

                val spannableStringResourceRemaining = getSpannableTextRemaining("Weight_goal_state_below40_text",remainingGoalAmount)
                view.findViewById<DictionaryTextView>(R.id.successLeft).text = spannableStringResourceRemaining
            }else{ //above 40%
                view.findViewById<ImageView>(R.id.icIcon).setImageResource(R.drawable.ic_weight_goal_failed_almost_bit)
                view.findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Weight_goal_state_above40_title")
                view.findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey("Weight_goal_state_above40_subtitle")
                view.findViewById<DictionaryTextView>(R.id.successAmount).setTextKey("Weight_goal_completed_value",
                    null,null,mapOf("[goal]" to absoluteWeightChange.roundString(0),"[unit]" to getWeightLabel()))
                val spannableStringResourceRemaining = getSpannableTextRemaining("Weight_goal_state_above40_text",remainingGoalAmount)
                view.findViewById<DictionaryTextView>(R.id.successLeft).text = spannableStringResourceRemaining

            }
        }
        // Called on every view creation, whether or not a current goal was found.
        weightGoalViewModel.handleFinishedGoal(false,false)

        view.findViewById<DictionaryButton>(R.id.setNewGoal).setOnClickListener {
            this.weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.ChooseGoal
        }
        view.findViewById<DictionaryButton>(R.id.maybeLater).setOnClickListener {
            this.weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.Exit
        }
    }

    /**
     * Builds "<dictionary text> <weight with label>" and colors the space and the weight. The span
     * starts at the text's length, which is the separating space, and covers the weight length
     * plus one character, so it ends exactly at the string's end.
     */
    private fun getSpannableTextRemaining(resourceKey: String, remainingAmount: Float): SpannableString {
        val remainingText = Dictionary.get(resourceKey)
        val remainingWeight = getWeightWithLabel(remainingAmount, false)
        val spannableStringResourceRemaining = SpannableString(remainingText+" "+remainingWeight).apply{
            val startingColorFrom = remainingText.length
            setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_1_4)), startingColorFrom, startingColorFrom+remainingWeight.length+1, 0)
        }
        return spannableStringResourceRemaining
    }
}
