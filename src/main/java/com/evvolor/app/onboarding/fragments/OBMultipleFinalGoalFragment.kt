/*
 * Fills the onboarding goal summary screen once its view exists, combining the current weight goal
 * with a branch chosen by DomainOptions.selectedSubdomain. The weight duration, target date and
 * target weight texts are built first for every subdomain. The branch then swaps images and
 * titles, hides or blanks views, or subscribes to a view model so that later activity or meal goal
 * updates rewrite the same views. Dictionary templates become SpannableStrings whose colour, size
 * and bold ranges come from index arithmetic on the template text.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.data.nutrition.repo.goal.MealGoalRepositoryImpl
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.weight.goal.WeightGoalViewModel
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.DateUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.Utils
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.getWeightWithLabel

import java.util.Date

import kotlinx.android.synthetic.main.ob_multiple_final_goal_fragment_new.*

class OBMultipleFinalGoalFragment : OBBaseFragment(R.layout.ob_multiple_final_goal_fragment_new) {

    // Assigned in onViewCreated; reading any of these three before that throws
    // UninitializedPropertyAccessException. Through ViewModelProvider(this) they are scoped to
    // this fragment, so a recreated view gets the same instances while the fragment lives.
    private lateinit var weightGoalViewModel: WeightGoalViewModel
    private lateinit var activityGoalViewModel: ActivityGoalModel
    private lateinit var mealGoalViewModel: MealGoalViewModel

    // Fixed name handed to OBBaseFragment, the same for every subdomain.
    override fun getAppScreenName(): String {
        return "Goal summary"
    }

    // Everything is set synchronously here except the Activity/Unsure and Meals content, which
    // arrives later through LiveData observers.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The summary screen offers neither the optional nor the back action, whichever subdomain
        // was picked.
        AppUtils.hide(optionalBtn)
        AppUtils.hide(backBtn)

        // Must run before the duration text and the when below, because weightGoalViewModel is
        // read right away and the Activity and Meals branches observe LiveData on these instances.
        activityGoalViewModel = ViewModelProvider(this)[ActivityGoalModel::class.java]
        weightGoalViewModel = ViewModelProvider(this)[WeightGoalViewModel::class.java]
        mealGoalViewModel = ViewModelProvider(this)[MealGoalViewModel::class.java]

        // inner week details
        val weightTimePhaseDescriptionDuration = StringBuilder(Dictionary.get("OB_final_summary_duration"))
        // Styling only happens when the template contains a "[" marker; without one the subtitle
        // keeps its layout text. The span start is read from the builder after the line break is
        // inserted, so it falls just past that break: for a template "In [N] weeks", "[" moves
        // from index 3 to 4 and colour and bold start at 4.
        if (weightTimePhaseDescriptionDuration.indexOf("[") != -1) {
            weightTimePhaseDescriptionDuration.insert(weightTimePhaseDescriptionDuration.indexOf("["), "\n")
            var text =
                weightTimePhaseDescriptionDuration
                    .replacePlaceHolder(weightGoalViewModel.getNumberOfWeeksBetweenEndOfGoal() .toString())
            // Both spans end at the length of the replaced text, not the builder, so they reach
            // the end whatever length the week count has.
            val formattedText = SpannableString(text)
            formattedText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_2_5)),
                weightTimePhaseDescriptionDuration.indexOf("["),
                formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val boldTypeface = ResourcesCompat.getFont(requireContext(), R.font.bold)
            formattedText.setSpan(
                CustomTypefaceSpan(boldTypeface),
                weightTimePhaseDescriptionDuration.indexOf("["),
                formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<DictionaryTextView>(R.id.innerWeightSubTitleText).text =
                formattedText
        }

        // inner date timeframe
        val lastGoalDate: Date? =
            WeightGoalManager.getCurrentGoal()?.goalDate?.let { Utils.convertServerStringToDate(it) }
        val goalDate = lastGoalDate ?: Date()// fallback to today if no goal
        val formattedDate = DateUtils.formatPrettyDate(goalDate)

        // Same marker handling as the duration text, filled with the formatted goal date. It uses
        // today when there is no current weight goal, no goalDate, or the conversion yields null.
        val weightTimePhaseDescriptionAchieved =
            StringBuilder(Dictionary.get("OB_final_summary_achieved"))
        if (weightTimePhaseDescriptionAchieved.indexOf("[") != -1) {
            weightTimePhaseDescriptionAchieved.insert(
                weightTimePhaseDescriptionAchieved.indexOf("["), "\n"
            )
            val text =
                weightTimePhaseDescriptionAchieved.replacePlaceHolder(formattedDate)
            val formattedText = SpannableString(text)
            // Bold is applied before colour here, the reverse of the duration block; both cover
            // the same range.
            val boldTypeface = ResourcesCompat.getFont(requireContext(), R.font.bold)
            formattedText.setSpan(
                CustomTypefaceSpan(boldTypeface),
                weightTimePhaseDescriptionAchieved.indexOf("["),
                formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            formattedText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_2_5)),
                weightTimePhaseDescriptionAchieved.indexOf("["),
                formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<DictionaryTextView>(R.id.innerWeightSubTitleAchievedText).text =
                formattedText
        }

        // inner top line
        WeightGoalManager.getCurrentGoal()?.let {
            // Runs only when WeightGoalManager has a current goal. A goal without weightGoal is
            // shown as 0 with its label, and changeInWeight = 0 is passed to getWeightWithLabel.
            val innerTitleText = (it.weightGoal ?: 0f)
                .getWeightWithLabel(changeInWeight = 0)
            val formattedInnerTitleText = SpannableString(innerTitleText)
            // Enlarges the text up to the first space, so when the label reads like "72 kg",
            // characters 0 to 2 are drawn 1.6 times larger.
            formattedInnerTitleText.setSpan(
                RelativeSizeSpan(1.6f),
                0,
                formattedInnerTitleText.indexOf(" "),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<DictionaryTextView>(R.id.innerWeightTitleText).text =
                formattedInnerTitleText
        }

        // confirm
        val confirmBtn = requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
        // The confirm label uses one key for every subdomain; only the content above it changes.
        confirmBtn.setTextKey("OB_pa_summary_next")
        // The weight texts above are already set when this runs, so each branch overwrites, hides
        // or leaves them. Any other subdomain keeps just the weight content and the layout
        // defaults.
        when (DomainOptions.selectedSubdomain) {
            DomainOptions.Medications -> {
                // Medications shows no duration or date rows, so the inner subtitle views are
                // removed through hideInnerDescription before the images are swapped.
                hideInnerDescription()

                // medication images
                requireView().findViewById<ImageView>(R.id.weightBgImage)
                    .setImageResource(R.drawable.top_gradiant_medication_bg)
                requireView().findViewById<ImageView>(R.id.innerBgImage)
                    .setImageResource(R.drawable.top_gradiant_medication_round_bg)
                requireView().findViewById<ImageView>(R.id.innerTitleImage)
                    .setImageResource(R.drawable.ic_heart_meds_cut_bm)

                val multipleTitleGoal =
                    requireView().findViewById<DictionaryTextView>(R.id.multipleTitleGoal)
                multipleTitleGoal.text = Dictionary.get("OB_med_summary_goal")
                // The label is a fixed "100%" followed by a line break and the follow-rate text,
                // so the span offsets below are constants tied to this exact prefix.
                val percentageLabelText = "100%\n${Dictionary.get("Medication_follow_rate")}"
                val formattedPercentageLabelText = SpannableString(percentageLabelText)
                // Characters 0 to 3 are "100", shown 2.6 times larger.
                formattedPercentageLabelText.setSpan(
                    RelativeSizeSpan(2.6f),
                    0,
                    3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // indexOf("%") is 3, so this span runs from 3 to 4, the percent sign alone at 1.25
                // times. Bold then covers 0 to 4, the whole "100%", but not the text after the
                // line break.
                formattedPercentageLabelText.setSpan(
                    RelativeSizeSpan(1.25f), percentageLabelText.indexOf("%"),
                    4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val boldTypeface = ResourcesCompat.getFont(requireContext(), R.font.bold)
                formattedPercentageLabelText.setSpan(
                    CustomTypefaceSpan(boldTypeface),
                    0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<DictionaryTextView>(R.id.innerTitleText).text =
                    formattedPercentageLabelText

                // Medications shows no explanation text below the card.
                AppUtils.hide(obGoalExplanation)
            }
            DomainOptions.Activity, DomainOptions.Unsure -> {
                // Bound to viewLifecycleOwner, so the block runs on each goalStatus emission while
                // the view exists and stops when the view is destroyed. Every run rebuilds the
                // title from scratch instead of adding to the previous spans.
                activityGoalViewModel.goalStatus.observe(viewLifecycleOwner) { goal ->
                    // multiple
                    val multipleTitleGoal =
                        requireView().findViewById<DictionaryTextView>(R.id.multipleTitleGoal)
                    multipleTitleGoal.setTextKey("OB_pa_summary_goal")

                    val daysSubTitle = Dictionary.get("OB_pa_summary_min")

                    // The text has the shape "<minutes> <label>\n<sublabel>"; with lastWeekGoal
                    // 150 the first span covers 0 to 3, the number only.
                    val innerTitleText = "${goal.lastWeekGoal} $daysSubTitle\n${
                        Dictionary.get("OB_pa_summary_sublabel")
                    }"
                    val formattedInnerTitleText = SpannableString(innerTitleText)
                    formattedInnerTitleText.setSpan(
                        RelativeSizeSpan(2.6f),
                        0,
                        goal.lastWeekGoal.toString().length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The label is found at its first occurrence in the built text, so daysIndex
                    // is 4 for a three-digit goal followed by one space. The label gets 1.25 times
                    // size, and bold runs from 0 to the label's end, leaving the sublabel regular.
                    val daysIndex = innerTitleText.indexOf(daysSubTitle)

                    formattedInnerTitleText.setSpan(
                        RelativeSizeSpan(1.25f),
                        daysIndex,
                        daysIndex + daysSubTitle.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    formattedInnerTitleText.setSpan(
                        CustomTypefaceSpan(
                            ResourcesCompat.getFont(requireContext(), R.font.bold)
                        ), 0,
                        daysIndex + daysSubTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    requireView().findViewById<DictionaryTextView>(R.id.innerTitleText).text =
                        formattedInnerTitleText
                    val innerSubTitleText =
                        requireView().findViewById<DictionaryTextView>(R.id.innerSubTitleText)
                    // These views go through AppUtils.invisible, whereas hideInnerDescription uses
                    // AppUtils.hide on most of the same views.
                    AppUtils.invisible(innerSubTitleText)
                    AppUtils.invisible(requireView().findViewById<ImageView>(R.id.innerSubTitleImage))

                    AppUtils.invisible(requireView().findViewById<View>(R.id.middleLine2))
                    AppUtils.invisible(requireView().findViewById<DictionaryTextView>(R.id.innerSubTitleAchievedText))
                    AppUtils.invisible(requireView().findViewById<ImageView>(R.id.innerSubTitleAchievedImage))
                    // The explanation moves into the card: the outer view is hidden, and
                    // obGoalExplanationInner is shown and given its key on every emission.
                    AppUtils.hide(obGoalExplanation)
                    AppUtils.show(requireView().findViewById<DictionaryTextView>(R.id.obGoalExplanationInner))
                    requireView().findViewById<DictionaryTextView>(R.id.obGoalExplanationInner)
                        .setTextKey("OB_pa_summary_explanation")
                }
            }
            DomainOptions.Meals -> {
                // These two labels are set once, outside the observer, while everything that
                // depends on the meal goal is set inside it.
                multipleTitleGoal.setTextKey("OB_meals_summary_goal")


                obGoalExplanation.setTextKey("OB_meals_summary_explanation")
                // lastMealGoal may be null. In that case the title looks up a null mealKey, the
                // week count is computed for a null goal, and the date falls back to today.
                mealGoalViewModel.lastMealGoal.observe(viewLifecycleOwner) { lastMealGoal ->

                    val title = SpannableString(Dictionary.get(lastMealGoal?.mealKey))
                    // The whole meal title is 1.5 times size, with no bold or colour span.
                    title.setSpan(
                        RelativeSizeSpan(1.5f),
                        0, title.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // inner week details
                    val weightTimePhaseDescriptionDuration =
                        StringBuilder(Dictionary.get("OB_final_summary_duration"))
                    // Same marker handling as the weight duration. Here the week count comes from
                    // MealGoalRepositoryImpl for this meal goal, and the result goes into
                    // innerSubTitleText, not the weight subtitle view.
                    if (weightTimePhaseDescriptionDuration.indexOf("[") != -1) {
                        weightTimePhaseDescriptionDuration.insert(
                            weightTimePhaseDescriptionDuration.indexOf("["),
                            "\n"
                        )
                        var text =
                            weightTimePhaseDescriptionDuration.replacePlaceHolder(
                                MealGoalRepositoryImpl.getNumberOfWeeksBetweenEndOfGoal(
                                    lastMealGoal
                                )
                                    .toString()
                            )
                        val formattedText = SpannableString(text)
                        formattedText.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_2_5)),
                            weightTimePhaseDescriptionDuration.indexOf("["),
                            formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        val boldTypeface = ResourcesCompat.getFont(requireContext(), R.font.bold)
                        formattedText.setSpan(
                            CustomTypefaceSpan(boldTypeface),
                            weightTimePhaseDescriptionDuration.indexOf("["),
                            formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        requireView().findViewById<DictionaryTextView>(R.id.innerSubTitleText).text =
                            formattedText
                    }

                    requireView().findViewById<DictionaryTextView>(R.id.innerTitleText).text = title

                    // image
                    requireView().findViewById<ImageView>(R.id.innerBgImage)
                        .setImageResource(R.drawable.top_gradiant_meals_bg)
                    requireView().findViewById<ImageView>(R.id.innerTitleImage)
                        .setImageResource(R.drawable.ic_ob_final_meals)

                    // Uses the meal goal's destinationGoalDate, formatted through
                    // Utils.formatPrettyDate rather than the DateUtils call used for the weight
                    // date.
                    val lastGoalDate: Date? =
                        lastMealGoal?.destinationGoalDate?.let {
                            Utils.convertServerStringToDate(
                                it
                            )
                        }
                    val goalDate = lastGoalDate ?: Date()// fallback to today if no goal
                    val formattedDate = Utils.formatPrettyDate(goalDate)

                    val weightTimePhaseDescriptionAchieved =
                        StringBuilder(Dictionary.get("OB_final_summary_achieved"))
                    // Written to innerSubTitleAchievedText, which the Activity branch blanks and
                    // Medications hides; in this class only Meals fills it.
                    if (weightTimePhaseDescriptionAchieved.indexOf("[") != -1) {
                        weightTimePhaseDescriptionAchieved.insert(
                            weightTimePhaseDescriptionAchieved.indexOf("["),
                            "\n"
                        )
                        val achievedSubtitle =
                            weightTimePhaseDescriptionAchieved
                                .replacePlaceHolder(formattedDate)
                        val formattedText = SpannableString(achievedSubtitle)
                        val boldTypeface = ResourcesCompat.getFont(requireContext(), R.font.bold)

                        formattedText.setSpan(
                            CustomTypefaceSpan(boldTypeface),
                            weightTimePhaseDescriptionAchieved.indexOf("["),
                            formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        formattedText.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_2_5)),
                            weightTimePhaseDescriptionAchieved.indexOf("["),
                            formattedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        requireView().findViewById<DictionaryTextView>(R.id.innerSubTitleAchievedText).text =
                            formattedText
                    }
                }
            }

            else -> {}
        }
    }

    // Hides the inner subtitle text and image, the achieved text and image, and the divider
    // middleLine2. In this class it is called only from the Medications branch. It must run after
    // the view exists, since requireView throws otherwise.
    fun hideInnerDescription() {
        AppUtils.hide(requireView().findViewById<ImageView>(R.id.innerSubTitleImage))

        AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.innerSubTitleText))

        AppUtils.hide(requireView().findViewById<ImageView>(R.id.innerSubTitleAchievedImage))

        AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.innerSubTitleAchievedText))

        AppUtils.hide(requireView().findViewById<View>(R.id.middleLine2))
    }

}
