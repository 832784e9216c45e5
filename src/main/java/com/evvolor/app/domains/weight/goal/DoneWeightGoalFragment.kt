/*
 * Shows the confirmation screen after a goal is set, with the new goal value and the number of
 * weeks until the goal's end, both taken from the shared WeightGoalViewModel. Both texts are
 * rebuilt each time newGoalInKG emits, and the button moves the sheet's shared stage to Exit.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.weightlib.getWeightWithLabel

class DoneWeightGoalFragment : AnalyticsFragment(R.layout.fragment_set_goal_done) {
    override fun getScreenName(): String = "Done Goal Reached"
    private lateinit var weightGoalViewModel: WeightGoalViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weightGoalViewModel =
            ViewModelProvider(parentFragment!!).get(WeightGoalViewModel::class.java)
        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed
        // and resume on the next created view.
        weightGoalViewModel.newGoalInKG.observe(viewLifecycleOwner, object :Observer<Float>{
            override fun onChanged(recommendedGoal: Float) {
                val goalValue = getWeightWithLabel(recommendedGoal)
                val mySpannableStringValue = SpannableString(goalValue).apply {
                    // Enlarges only the text before the first space. For a value such as "72 kg",
                    // the "72" is drawn at 1.6 times size and the unit stays normal.
                    setSpan(RelativeSizeSpan(1.6f), 0, indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                view.findViewById<DictionaryTextView>(R.id.successValue).text = mySpannableStringValue


                // weeks
                val recommendedWeeks = Dictionary.get("Weight_goal_destination_date")
                // The week count from the view model replaces the template's placeholder before
                // any styling is applied.
                val recommendedWeeksString = recommendedWeeks.replacePlaceHolder(weightGoalViewModel.getNumberOfWeeksBetweenEndOfGoal().toString())
                val spannableRecommendedWeeks = SpannableString(recommendedWeeksString)
                // The bold span starts at the index of "[" in the template before replacement and
                // runs to the end of the replaced string. The substituted part and everything
                // after it become bold. Templates without "[" stay plain.
                if(recommendedWeeks.indexOf("[")!=-1) {
                    val bold = ResourcesCompat.getFont(requireContext(), R.font.bold)
                    spannableRecommendedWeeks.setSpan( CustomTypefaceSpan(bold),recommendedWeeks.indexOf("["),spannableRecommendedWeeks.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                view.findViewById<DictionaryTextView>(R.id.recommendedWeightTime).text = spannableRecommendedWeeks

            }

        })
        // The only effect of the tap is setting the shared stages value; the parent acts on it.
        view.findViewById<DictionaryButton>(R.id.setNewGoal).setOnClickListener {
            weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.Exit
        }
    }
}
