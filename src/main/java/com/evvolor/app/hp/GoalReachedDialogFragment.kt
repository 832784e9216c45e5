/*
 * Shows a celebration or notice dialog for an activity or medication goal, chosen by a
 * PopupDisplayEnum stored in the fragment arguments under "status". onViewCreated reads that
 * value. The companion's getConfiguration maps it to a PopupConfiguration holding dictionary keys,
 * placeholders, an optional Lottie animation or static image, and an analytics label.
 * initConfiguration then applies that configuration to the inflated view. A value with no matching
 * branch, or a missing or wrong-typed argument, yields null: the view stays as laid out and
 * nothing is reported.
 */
package com.evvolor.app.hp

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R
import com.airbnb.lottie.LottieAnimationView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.BaseDialogFragment
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.domains.activity.ActivityGoalPopupDisplay
import com.evvolor.app.domains.medication.model.goals.MedicationGoalPopupDisplay
import com.evvolor.app.popupMessages.PopupDisplayEnum
import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger

import evvolor.com.widgets.EvvolorImageView

@StabilityInferred(parameters = 0)
class GoalReachedDialogFragment : BaseDialogFragment(R.layout.goal_reached_dialog_fragment) {
    private val TAG = GoalReachedDialogFragment::class.simpleName

    companion object {

        /**
         * Compares pde against each known constant in turn and returns null for anything else. The
         * week and advanced_week branches produce identical configurations, so both show the same
         * texts and report the same analytics label.
         */
        private fun getConfiguration(pde: PopupDisplayEnum?): GoalReachedDialogFragment.PopupConfiguration? {
            var configuration: GoalReachedDialogFragment.PopupConfiguration? = null
            if( pde == ActivityGoalPopupDisplay.daily){
                // Activity configurations set neither image nor animation, so both views keep the
                // visibility given in the layout.
                configuration = PopupConfiguration(title = "Daily_goal_met_header",
                    subTitle = "Daily_goal_met_body",
                    imageId = null,
                    segmentData = "activity day goal popup")
            } else if ( pde == ActivityGoalPopupDisplay.week) {
                configuration = PopupConfiguration(title = "Weekly_goal_met_header",
                    subTitle = "Weekly_goal_met_body",
                    imageId = null,
                segmentData = "activity week goal popup")
            }else if (pde == ActivityGoalPopupDisplay.advanced_week) {
                configuration = PopupConfiguration(title = "Weekly_goal_met_header",
                    subTitle = "Weekly_goal_met_body",
                    imageId = null,
                    segmentData = "activity week goal popup")
            } else if (pde == MedicationGoalPopupDisplay.WeeklyGoal) {
                configuration = PopupConfiguration(title = "Weekly_meds_goal_met_header",
                    subTitle = "Weekly_meds_goal_met_body",
                    animationId = R.raw.mr_heart_firework,
                    segmentData = "medication week goal popup")
            }else if (pde == MedicationGoalPopupDisplay.WeeklyGoalSkipped) {
                configuration = PopupConfiguration(title = "Medications_skipped_weekly_title",
                    subTitle = null,
                    imageId = R.drawable.illu_companion_thinking,
                    segmentData = "medication week goal popup skip")
            }else if (pde == MedicationGoalPopupDisplay.DosageHalfway) {
                // The stored medication name fills the title placeholder and is null if the
                // preference is missing. useFNamePlaceholder false makes the subtitle use
                // config.placeholder, which no branch sets, so the subtitle gets a null
                // placeholder.
                val medicationName = getEvvolorPreferences().getString("MEDICATION_DOSAGE_JOURNEY", null)
                configuration = PopupConfiguration(title = "Dosage_celebrate_half_title",
                    subTitle = "Dosage_celebrate_half_text",
                    animationId = R.raw.journey_goal_reached_firework,
                    useFNamePlaceholder = false,
                    titlePlaceholder = medicationName,
                    segmentData = "Dosage Celebration Half Way Popup")

            }else if (pde == MedicationGoalPopupDisplay.DosageComplete) {
                val medicationName = getEvvolorPreferences().getString("MEDICATION_DOSAGE_JOURNEY", null)
                configuration = PopupConfiguration(title = "Dosage_celebrate_final_title",
                    subTitle = "Dosage_celebrate_final_text",
                    animationId = R.raw.journey_goal_reached_firework,
                    useFNamePlaceholder = false,
                    titlePlaceholder = medicationName,
                    segmentData = "Dosage Celebration Final Popup")
            }else if (pde == MedicationGoalPopupDisplay.Streak) {
                // The streak count is read as a string preference and shown through the title
                // placeholder, for example "7" when that string is stored.
                val streak = getEvvolorPreferences().getString("MEDICATION_STREAK_COUNT", null)
                configuration = PopupConfiguration(title = "Medications_report_celebrate_streak_title",
                    subTitle = "Medications_report_celebrate_streak_text",
                    animationId = R.raw.journey_goal_reached_firework,
                    useFNamePlaceholder = false,
                    titlePlaceholder = streak,
                    segmentData = "Streak Celebration Popup")
            }

            return configuration
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // as? gives null instead of throwing when the stored value is not a PopupDisplayEnum.
        // requireArguments throws if the fragment has no arguments at all.
        val pde = requireArguments().getSerializable("status") as? PopupDisplayEnum

        Logger.d(TAG, "shows dialog with $pde")

        initConfiguration(pde)
    }

    private fun initConfiguration(pde: PopupDisplayEnum?) {
        val config = getConfiguration(pde)
        if (config != null) {
            // The title always uses titlePlaceholder. The first-name or config placeholder
            // computed next applies only to the subtitle.
            requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.title).setTextKey(config.title, config.titlePlaceholder)
            // Activity and WeeklyGoal configurations keep the default true, so their subtitle
            // placeholder is the user's first name.
            val placeholder = when(config.useFNamePlaceholder){
                true ->UserEvvolor.getInstance().getfNameUser()
                false ->config.placeholder
            }
            // The subtitle view is shown only when a key exists. WeeklyGoalSkipped has none, so
            // its subtitle keeps its layout visibility.
            config.subTitle?.let {
                AppUtils.show(requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.subTitle))
                requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.subTitle).setTextKey(it, placeholder)
            }

            // The animation branch hides the static image. The image branch runs after it and
            // hides the animation, so a configuration with both set would end up showing the
            // image.
            config.animationId?.let {
                requireView().findViewById<LottieAnimationView>(com.evvolor.app.R.id.imageTopLotti).setAnimation(it)
                AppUtils.hide(requireView().findViewById<EvvolorImageView>(com.evvolor.app.R.id.image))
            }

            config.imageId?.let {
                AppUtils.show(requireView().findViewById<EvvolorImageView>(com.evvolor.app.R.id.image))
                AppUtils.hide(requireView().findViewById<LottieAnimationView>(com.evvolor.app.R.id.imageTopLotti))
                requireView().findViewById<EvvolorImageView>(com.evvolor.app.R.id.image).setImageResource(it)
            }

            // Every configuration sets segmentData, so each matched popup reports its label once
            // per onViewCreated call.
            config.segmentData?.let {
                Segment.reportNotificationPopupDisplayed(it)
            }
        }
    }

    /**
     * Class with parameters that will pass to the dialog
     */
    private data class PopupConfiguration (
        val title: String,
         val subTitle: String? = null,
         val animationId: Int? = null,
         val imageId: Int? = null,
         val useFNamePlaceholder: Boolean = true,
         val placeholder : String? = null,
         val titlePlaceholder: String? = null,
         val segmentData:String? = null

         ) {

    }
}
