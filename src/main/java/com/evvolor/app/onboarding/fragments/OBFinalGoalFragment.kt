/*
 * Builds the summary screen shown once a goal has been chosen, either as the last onboarding step
 * or when opened from a goal suggestion with the "fromGoalSuggestion" argument. onViewCreated
 * picks the domain from the arguments or from DomainOptions.selectedDomain, reports the screen to
 * Segment, and then observes the matching view model. Activity and Unsure observe
 * ActivityGoalModel.goalStatus and render the weekly minutes. Meals observes
 * MealGoalViewModel.lastMealGoal and renders the plan, its length in weeks and its end date. Every
 * text comes from Dictionary keys, and each emission rewrites the same views in place.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.data.nutrition.repo.goal.MealGoalRepositoryImpl
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import java.util.Date

/**
 * Summary fragment with no selectable option; its layout is ob_final_goal_fragment, and all of its
 * state is set up in onViewCreated.
 */
class OBFinalGoalFragment : OBBaseFragment(R.layout.ob_final_goal_fragment) {

    /**
     * Both view models are created in onViewCreated, so neither may be read before that call.
     */
    private lateinit var activityGoalViewModel: ActivityGoalModel
    private lateinit var mealGoalViewModel: MealGoalViewModel
    override val hasOption: Boolean = false
    override fun getScreenName(): String = ""
    /**
     * Defaults to None and is replaced in onViewCreated before anything reads it; None falls into
     * the empty else branch and leaves the layout as inflated.
     */
    private var currentDomain = DomainOptions.None

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Nullable: it is null when the fragment has no arguments, so every check below compares
        // with true rather than testing it as a plain Boolean.
        val isFromBottomSheet = this.arguments?.getBoolean("fromGoalSuggestion", false)

        if (isFromBottomSheet == true) {
            setParamsForBottomSheet(false)
            currentDomain =
                this.arguments!!.getSerializable("key_current_domain") as DomainOptions
            // In the suggestion flow, any domain other than Meals, Unsure and None included, is
            // reported as "Activity Select Summary".
            Segment.reportScreen(if (currentDomain == DomainOptions.Meals) "Meals Select Summary" else "Activity Select Summary")
        } else {
            Segment.reportScreen("Onboarding Single Goal Summary")
            currentDomain = DomainOptions.selectedDomain
        }
        // The base class's onViewCreated runs only after currentDomain and the bottom-sheet
        // parameters are set.
        super.onViewCreated(view, savedInstanceState)

        //if coming from bottom sheet set the Title and Description in bigger space
        if(isFromBottomSheet == true){
            with(view.findViewById<LinearLayout>(R.id.finalGoalParent)) {
                // The cast assumes every child of finalGoalParent sits directly in that
                // LinearLayout. The margins are raw pixel values, not dp, so the spacing changes
                // with screen density.
                for (i in 0 until this.childCount) {
                    (this.getChildAt(i).layoutParams as LinearLayout.LayoutParams).apply {
                        topMargin = 20
                        bottomMargin = 10
                    }
                }
            }
        }

        // Scoped to this fragment, so these instances are not shared with other screens of the
        // flow.
        activityGoalViewModel = ViewModelProvider(this).get(ActivityGoalModel::class.java)
        mealGoalViewModel = ViewModelProvider(this).get(MealGoalViewModel::class.java)

        when (currentDomain) {
            // Unsure uses the activity summary, the same as Activity.
            DomainOptions.Activity, DomainOptions.Unsure -> {
                // Bound to viewLifecycleOwner, so the observer stops with the view. Every new
                // goalStatus value runs the whole block again and rewrites the texts and spans.
                activityGoalViewModel.goalStatus.observe(viewLifecycleOwner) {
                    if(isFromBottomSheet == true){
                        requireView().apply {
                            findViewById<ImageView>(R.id.icIcon).setImageResource(2131231047)
                            findViewById<DictionaryTextView>(R.id.obGoalTitle).apply {
                                setTextKey("Activity_goal_set_title")
                            }
                            findViewById<DictionaryTextView>(R.id.multipleTitleGoal).apply {
                                setTextKey("Activity_goal_set_subtitle")
                            }
                            findViewById<DictionaryTextView>(R.id.obGoalExplanation).apply {
                                setTextKey("Activity_goal_set_description")
                            }
                            findViewById<DictionaryButton>(R.id.confirmBtn).apply {
                                setTextKey("Activity_goal_set_button")
                            }
                        }
                    } else {
                        requireView().apply {
                            findViewById<DictionaryTextView>(R.id.obGoalTitle).apply {
                                setTextKey("OB_pa_summary_title")
                            }
                            findViewById<DictionaryTextView>(R.id.multipleTitleGoal).apply {
                                setTextKey("OB_pa_summary_goal")
                            }
                            findViewById<DictionaryTextView>(R.id.obGoalExplanation).apply {
                                setTextKey("OB_pa_summary_explanation")
                            }
                            findViewById<DictionaryButton>(R.id.confirmBtn).apply {
                                setTextKey("OB_pa_summary_next")
                            }
                        }
                    }

                    // The shared part runs after the flow-specific keys in both flows, so the icon
                    // set here is the one left on icIcon.
                    requireView().apply {
                        findViewById<ImageView>(R.id.icIcon).setImageResource( R.drawable.ic_activity_goal_final_bit)
                        val min = Dictionary.get("OB_pa_summary_min")
                        val text = SpannableString("${it.lastWeekGoal} $min\n${Dictionary.get("OB_pa_summary_sublabel")}")
                        // The number is enlarged 2.6 times and the "min" label 1.25 times, and
                        // both are bold. For lastWeekGoal 150 with the label "min", the text is
                        // "150 min\n…". The 2.6 span covers indices 0 to 3, the 1.25 span covers 4
                        // to 7, and the bold span covers 0 to 7.
                        text.setSpan(RelativeSizeSpan(2.6f), 0, "${it.lastWeekGoal}".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // indexOf finds the first occurrence of the label. That match is the unit
                        // right after the number, because the number comes first and is made only
                        // of digits.
                        text.setSpan(RelativeSizeSpan(1.25f), text.indexOf(min), text.indexOf(min) + min.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        text.setSpan(CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.bold)), 0, text.indexOf(min) + min.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<DictionaryTextView>(R.id.innerTitleText).text = text
                        with(AppUtils) {
                            // The meal-only rows (duration, achieved date and their images and
                            // divider) are hidden with invisible. They keep their space in the
                            // layout.
                            findViewById<DictionaryTextView>(R.id.innerSubTitleText).invisible()
                            findViewById<ImageView>(R.id.innerSubTitleImage).invisible()
                            findViewById<View>(R.id.middleLine2).invisible()
                            findViewById<ImageView>(R.id.innerSubTitleAchievedImage).invisible()
                            findViewById<DictionaryTextView>(R.id.innerSubTitleAchievedText).invisible()
                            // In the onboarding path of the activity flow the explanation is
                            // shown only in obGoalExplanationInner, with the onboarding key.
                            if (isFromBottomSheet != true) {
                                findViewById<DictionaryTextView>(R.id.obGoalExplanation).hide()
                                findViewById<DictionaryTextView>(R.id.obGoalExplanationInner).apply { show() }
                                findViewById<DictionaryTextView>(R.id.obGoalExplanationInner).setTextKey("OB_pa_summary_explanation")
                            }
                        }
                    }

                }
            }
            // The suggestion flow and the onboarding flow differ only in the header icon and the
            // dictionary keys. The inner title image and background are set the same way in both.
            DomainOptions.Meals -> {
                requireView().apply {
                    if (isFromBottomSheet == true) {
                        requireView().apply {
                            findViewById<ImageView>(R.id.icIcon).setImageResource(R.drawable.ic_meals_goal_final_bit)
                            findViewById<DictionaryTextView>(R.id.obGoalTitle).apply {
                                setTextKey("Meals_goal_set_title")
                            }
                            findViewById<DictionaryTextView>(R.id.multipleTitleGoal).apply {
                                setTextKey("Meals_goal_set_subtitle")
                            }
                            findViewById<DictionaryTextView>(R.id.obGoalExplanation).apply {
                                setTextKey("Meals_goal_set_description")
                            }
                            findViewById<DictionaryButton>(R.id.confirmBtn).apply {
                                setTextKey("Meals_goal_set_button")
                            }
                        }
                    } else{
                        requireView().apply {
                            findViewById<ImageView>(R.id.icIcon).setImageResource( R.drawable.ic_motion_ballee)

                            findViewById<DictionaryTextView>(R.id.obGoalTitle).apply {
                                setTextKey("OB_meals_summary_title")
                            }
                            findViewById<DictionaryTextView>(R.id.multipleTitleGoal).apply {
                                setTextKey("OB_meals_summary_goal")
                            }
                            findViewById<DictionaryTextView>(R.id.obGoalExplanation).apply {
                                setTextKey("OB_meals_summary_explanation")
                            }
                            findViewById<DictionaryButton>(R.id.confirmBtn).apply {
                                setTextKey("OB_meals_summary_next")
                            }
                        }
                    }

                    findViewById<ImageView>(R.id.innerTitleImage).setImageResource( R.drawable.ic_ob_final_meals)
                    findViewById<ImageView>(R.id.innerBgImage).setImageResource(R.drawable.top_gradiant_meals_bg)
                }
                // lastGoal may be null. The end date then falls back to the current date, and the
                // key lookup and week count receive null.
                mealGoalViewModel.lastMealGoal.observe(viewLifecycleOwner) { lastGoal ->
                    val plan  = Dictionary.get(lastGoal?.mealKey)
                    val text = SpannableString(plan)
                    // The plan name is enlarged 1.5 times over its whole length.
                    text.setSpan(RelativeSizeSpan(1.5f), 0, plan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    val duration  = Dictionary.get("OB_final_summary_duration")
                    val builder = StringBuilder(duration)
                    // If the helper gives no value, index 1 is used. Otherwise a line break is
                    // placed just before the "[" placeholder, so the filled-in value starts on its
                    // own line. For "Lasts [x] weeks", "[" is at 6, and the break goes in at 6.
                    val indexPos =  builder.indexOf("[").GreaterThenZeroOr() ?: 1
                    builder.insert(indexPos, "\n")
                    val durationText = SpannableString(builder.replacePlaceHolder(MealGoalRepositoryImpl.getNumberOfWeeksBetweenEndOfGoal(lastGoal).toString()))
                    // The colour and bold spans start at the inserted line break, indexPos, and
                    // run to the end. So the text before the placeholder keeps the default style,
                    // and everything after the break is highlighted.
                    durationText.setSpan( ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_2_5)), indexPos, durationText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
                    durationText.setSpan( CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.bold)), indexPos, durationText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );


                    requireView().apply {
                        findViewById<DictionaryTextView>(R.id.innerTitleText).setText(text)
                        findViewById<DictionaryTextView>(R.id.innerSubTitleText).setText(durationText)
                    }

                    // The same images as above are set again on each emission.
                    requireView().apply {
                        findViewById<ImageView>(R.id.innerBgImage).setImageResource(R.drawable.top_gradiant_meals_bg)
                        findViewById<ImageView>(R.id.innerTitleImage).setImageResource( R.drawable.ic_ob_final_meals)
                    }

                    // destinationGoalDate is a server string turned into a Date before pretty
                    // formatting. With no goal or no date, today's date is shown.
                    val endDate  = Utils.formatPrettyDate(lastGoal?.destinationGoalDate?.let { Utils.convertServerStringToDate(it) } ?: Date())
                    val achievedDate = Dictionary.get("OB_final_summary_achieved")
                    val achievedDateBuilder = StringBuilder(achievedDate)
                    // The same line-break insertion as for the duration is used here: the break
                    // goes before "[", or at index 1 if the helper gives no value.
                    val index = achievedDateBuilder.indexOf("[").GreaterThenZeroOr() ?: 1
                    achievedDateBuilder.insert(index, "\n")
                    val achievedDateText = SpannableString(achievedDateBuilder.replacePlaceHolder(endDate))


                    // Spans are applied only while achievedDateBuilder still contains "[". Otherwise the
                    // achieved text stays plain.
                    if (achievedDateBuilder.indexOf("[") != -1) {
                        achievedDateText.apply {
                            // Both spans start at the index of "[" in the builder and run to the
                            // end of the final text.
                            setSpan(CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.bold)), achievedDateBuilder.indexOf("["), this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_2_5)), achievedDateBuilder.indexOf("["), this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    // Only the achieved-date text is set here. Its image and divider keep whatever
                    // visibility the layout gives them in the meals flow.
                    requireView().findViewById<DictionaryTextView>(R.id.innerSubTitleAchievedText).setText(achievedDateText)
                }
            }
            else -> {}
        }
    }
}
