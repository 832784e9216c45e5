/*
 * Models an onboarding flow read from JSON through Gson field names, and maps each screen's name
 * to the fragment class and view model class that present it. A FlowModel holds Screen entries
 * keyed by string plus the key of the entry to open first, so callers reach the first screen
 * through firstScreen and later ones through getScreen. Each Screen carries display flags, a list
 * of follow-on option strings and optional ListData items whose icon names are resolved to
 * drawable ids at run time. The companion object's two static maps turn the names in the data into
 * app classes: screenFragment reads screenMap, while viewModelMap is keyed by the same plain
 * names.
 */
package com.evvolor.app.onboarding.model

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.evvolor.app.domains.weight.goal.WeightGoalViewModel
import com.evvolor.app.onboarding.PPandToS.ActiveConsentFragment
import com.evvolor.app.onboarding.PPandToS.AdditionalInfoFragment
import com.evvolor.app.onboarding.PPandToS.LegaleseConsentFragment
import com.evvolor.app.onboarding.PPandToS.PPandToSFragment
import com.evvolor.app.onboarding.fragments.OBActivityLevelListFragment
import com.evvolor.app.onboarding.fragments.OBAnalyzingFragment
import com.evvolor.app.onboarding.fragments.OBBirthdateFragment
import com.evvolor.app.onboarding.fragments.OBChallengesListFragment
import com.evvolor.app.onboarding.fragments.OBChooseSwishListFragment
import com.evvolor.app.onboarding.fragments.OBConditionsListFragment
import com.evvolor.app.onboarding.fragments.OBConnectWeightFragment
import com.evvolor.app.onboarding.fragments.OBCurrentSensorListFragment
import com.evvolor.app.onboarding.fragments.OBDiabetesConditionListFragment
import com.evvolor.app.onboarding.fragments.OBDomainListFragment
import com.evvolor.app.onboarding.fragments.OBExitScreenFragment
import com.evvolor.app.onboarding.fragments.OBFinalGoalFragment
import com.evvolor.app.onboarding.fragments.OBGenderListFragment
import com.evvolor.app.onboarding.fragments.OBGreatBmiFragment
import com.evvolor.app.onboarding.fragments.OBHeightPickerFragment
import com.evvolor.app.onboarding.fragments.OBIdealWeightPickerFragment
import com.evvolor.app.onboarding.fragments.OBManualActivitySelectFragment
import com.evvolor.app.onboarding.fragments.OBMealsFocusListFragment
import com.evvolor.app.onboarding.fragments.OBMealsPlacesListFragment
import com.evvolor.app.onboarding.fragments.OBMedDateFragment
import com.evvolor.app.onboarding.fragments.OBMedDaysOfWeekFragment
import com.evvolor.app.onboarding.fragments.OBMedDosageFragment
import com.evvolor.app.onboarding.fragments.OBMedSummaryFragment
import com.evvolor.app.onboarding.fragments.OBMedTimePickerFragment
import com.evvolor.app.onboarding.fragments.OBMotivationsListFragment
import com.evvolor.app.onboarding.fragments.OBMultipleFinalGoalFragment
import com.evvolor.app.onboarding.fragments.OBPersonalDetailsFragment
import com.evvolor.app.onboarding.fragments.OBPreviousSensorDurationListFragment
import com.evvolor.app.onboarding.fragments.OBPreviousSensorListFragment
import com.evvolor.app.onboarding.fragments.OBRestrictionsListFragment
import com.evvolor.app.onboarding.fragments.OBSensorDateFragment
import com.evvolor.app.onboarding.fragments.OBSensorSourceListFragment
import com.evvolor.app.onboarding.fragments.OBSetupGoalWeightGoalFragment
import com.evvolor.app.onboarding.fragments.OBTransition1Fragment
import com.evvolor.app.onboarding.fragments.OBTransition5Fragment
import com.evvolor.app.onboarding.fragments.OBWaistPickerFragment
import com.evvolor.app.onboarding.fragments.OBWaysToLoseWeightListFragment
import com.evvolor.app.onboarding.fragments.OBWeightPickerFragment
import com.evvolor.app.onboarding.fragments.OBWhereActivityListFragment
import com.evvolor.app.onboarding.fragments.OBZipFragment
import com.evvolor.app.onboarding.fragments.base.OBBaseTransition2Fragment
import com.evvolor.app.onboarding.fragments.base.OBBaseTransition3Fragment
import com.evvolor.app.onboarding.fragments.base.OBBaseTransition4Fragment
import com.evvolor.app.onboarding.fragments.shortOB.OBTransition1PagerFragment
import com.evvolor.app.onboarding.permissions.ActivityRecognitionPermissionFragment
import com.evvolor.app.onboarding.permissions.BatteryOptimizationsPermissionFragment
import com.evvolor.app.onboarding.permissions.BluetoothPermissionFragment
import com.evvolor.app.onboarding.permissions.LocationPermissionFragment
import com.evvolor.app.onboarding.permissions.NotificationsPermissionFragment
import com.evvolor.app.onboarding.permissions.PermissionViewModel
import com.evvolor.app.onboarding.viewModels.MealsQuestionnaireViewModel
import com.evvolor.app.onboarding.viewModels.OBConditionsViewModel
import com.evvolor.app.onboarding.viewModels.OBDiabetesViewModel
import com.evvolor.app.onboarding.viewModels.OBMedicationViewModel
import com.evvolor.app.onboarding.viewModels.OBPersonalDetailsViewModel
import com.evvolor.app.onboarding.viewModels.OBUserDemographicsViewModel
import com.evvolor.app.onboarding.viewModels.PPViewModel
import com.evvolor.app.onboarding.viewModels.PersonalMeasurementsViewModel
import com.evvolor.app.onboarding.viewModels.PhysicalActivityQuestionnaireViewModel
import com.evvolor.app.onboarding.viewModels.SendSwishViewModel
import com.evvolor.app.onboarding.viewModels.UserDomainsViewModel
import com.evvolor.app.onboarding.viewModels.UserZipcodeViewModel
import com.evvolor.core.utils.GreaterThenZeroOr

/**
 * startScreen is a key into onboardingFlow, not a screen name, so it must match one of the map's
 * keys for firstScreen to find anything. onboardingPhase is the only var, so it can be reassigned
 * after parsing while the other fields stay fixed.
 */
data class FlowModel(
    @SerializedName("start_screen") val startScreen: String,
    @SerializedName("onboarding_phase") var onboardingPhase: String,
    @SerializedName("onboarding_flow") val onboardingFlow: Map<String, Screen>,
) {

    /**
     * A getter, not a stored value, so the lookup runs again on every access; it yields null when
     * startScreen is not a key, for example when onboardingFlow is empty.
     */
    val firstScreen: Screen? get() = getScreen(startScreen)
    /**
     * A plain map lookup: the key must match exactly, with no trimming or case folding, and an
     * unknown key gives null rather than throwing.
     */
    fun getScreen(stringNum: String): Screen? = onboardingFlow[stringNum]

    /**
     * screenVariation defaults to 0, and the three flags default to false when given as
     * constructor defaults. nextOptions has no default and a non-null type, while listData is
     * nullable for screens that show no list.
     */
    data class Screen(
        @SerializedName("screen_name") val screenName: String,
        @SerializedName("screen_variation") val screenVariation: Int = 0,
        @SerializedName("should_send_data") val sendData: Boolean = false,
        @SerializedName("is_checkpoint") val isCheckpoint: Boolean = false,
        @SerializedName("can_back") val canBack: Boolean = false,
        @SerializedName("next_options") val nextOptions: List<String>,
        @SerializedName("list_data") val listData: List<ListData>? = null,
    ) {
        /**
         * Left open so that subclasses can add fields; every property is nullable, so an item may
         * carry only some of id, key and icon.
         */
        open class ListData(
            @SerializedName("id") val id: Int? = null,
            @SerializedName("key") val key: String? = null,
            @SerializedName("icon") val icon: String? = null,
        ) {
            // Resolves the icon name to a drawable id, falling back to defaultIcon when missing
            fun getIcon(context: Context?, defaultIcon: Int): Int {
                // When icon is null, the let block is skipped and defaultIcon is returned
                // directly. Otherwise getIdentifier looks the name up among drawables in the app's
                // own package and returns 0 for an unknown name. A null context makes the
                // safe-call chain null, and the elvis falls back to defaultIcon only when
                // GreaterThenZeroOr yields null.
                return icon?.let {
                    (context?.resources?.getIdentifier(it, "drawable", context.packageName))
                        .GreaterThenZeroOr()
                } ?: defaultIcon
            }
        }

        /**
         * Returns a Class, not an instance, so the caller must create the fragment itself; the
         * result is null when neither the variant key nor the plain screenName is in screenMap.
         */
        val screenFragment: Class<*>?
            get() =
                if (screenVariation != 1)
                    /**
                     * For any variation other than 1, the variant key is tried first and the plain
                     * name is the fallback. For example, "terms_of_service" with variation 2
                     * builds "terms_of_service__2" and gets ActiveConsentFragment. With the
                     * default 0 it builds "terms_of_service__0", finds nothing and falls back to
                     * PPandToSFragment. Variation 1 skips the suffixed lookup and goes straight to
                     * the plain name.
                     */
                    screenMap["${screenName}__${screenVariation}"] ?: screenMap[screenName]
                else
                    screenMap[screenName]
    }

    /**
     * These maps belong to the class rather than to any parsed flow, so every FlowModel instance
     * and every Screen share one copy, built when the class is first initialized.
     */
    companion object {
        /**
         * Keys are matched exactly against a screen's screenName, or against
         * "screenName__variation" for variant screens. "terms_of_service__2" is the one suffixed
         * key here, so a new variant needs its own "name__N" entry, or it silently falls back to
         * the plain name. Since hashMapOf keeps the last value for a repeated key, a duplicated
         * name would quietly replace the earlier class. The declared type is a read-only Map, so
         * callers cannot add screens through this reference.
         */
        val screenMap: Map<String, Class<*>> = hashMapOf(
                "terms_of_service" to PPandToSFragment::class.java,
                "terms_of_service__2" to ActiveConsentFragment::class.java,
                "additional_info" to AdditionalInfoFragment::class.java,
                "legalese_consent" to LegaleseConsentFragment::class.java,
                "medication@taking_time" to OBMedTimePickerFragment::class.java,
                "medication@dosage" to OBMedDosageFragment::class.java,
                "medication@start_time" to OBMedDateFragment::class.java,
                "medication@summary" to OBMedSummaryFragment::class.java,
                "medication@taking_day" to OBMedDaysOfWeekFragment::class.java,

                "transition1" to OBTransition1Fragment::class.java,

                "domain_selection" to OBDomainListFragment::class.java,
                "zip_selection" to OBZipFragment::class.java,

                "gender_selection" to OBGenderListFragment::class.java,
                "birthdate_selection" to OBBirthdateFragment::class.java,

                "motivation_selection" to OBMotivationsListFragment::class.java,
                "weight_sub_domain1" to OBWaysToLoseWeightListFragment::class.java,

                "registration@personal_details" to OBPersonalDetailsFragment::class.java,

                "transition2" to OBBaseTransition2Fragment::class.java,

                "permissions@notifications" to NotificationsPermissionFragment::class.java,

                "transition3" to OBBaseTransition3Fragment::class.java,

                "personal_measurements@height" to OBHeightPickerFragment::class.java,
                "personal_measurements@circumference" to OBWaistPickerFragment::class.java,
                "weight_measurement_method" to OBConnectWeightFragment::class.java,
                "personal_measurements@weight" to OBWeightPickerFragment::class.java,
                "weight_proper_bmi1" to OBGreatBmiFragment::class.java,
                "weight_set_goal1" to OBIdealWeightPickerFragment::class.java,
                "weight_goal@goal_display" to OBSetupGoalWeightGoalFragment::class.java,

                "conditions@diabetes" to OBDiabetesConditionListFragment::class.java,
                "conditions@health" to OBConditionsListFragment::class.java,

                "sensor@current" to OBCurrentSensorListFragment::class.java,
                "sensor@date" to OBSensorDateFragment::class.java,
                "sensor@source" to OBSensorSourceListFragment::class.java,
                "sensors@previous" to OBPreviousSensorListFragment::class.java,
                "sensors@duration" to OBPreviousSensorDurationListFragment::class.java,

                "transition4" to OBBaseTransition4Fragment::class.java,

                "pa_questionnaire1" to OBActivityLevelListFragment::class.java,

                "pa_type@select" to OBManualActivitySelectFragment::class.java,

                "permissions@activity" to ActivityRecognitionPermissionFragment::class.java,

                "pa_questionnaire2" to OBWhereActivityListFragment::class.java,

                "permissions@location" to LocationPermissionFragment::class.java,
                "permissions@bluetooth" to BluetoothPermissionFragment::class.java,

                "final@choose_swish" to OBChooseSwishListFragment::class.java,

                "permissions@battery_optimization_bg_fetch" to BatteryOptimizationsPermissionFragment::class.java,

                "meals_questionnaire1" to OBMealsFocusListFragment::class.java,

                "transition5" to OBTransition5Fragment::class.java,

                "meals_questionnaire2" to OBRestrictionsListFragment::class.java,
                "meals_questionnaire3" to OBChallengesListFragment::class.java,
                "meals_questionnaire4" to OBMealsPlacesListFragment::class.java,

                "final@analyzing" to OBAnalyzingFragment::class.java,

                "final@goal_display" to OBFinalGoalFragment::class.java,
                "final_multiple_goals@goal_display" to OBMultipleFinalGoalFragment::class.java,
                "final@exit" to OBExitScreenFragment::class.java,

                "short@expl" to OBTransition1PagerFragment::class.java
            )
        /**
         * Keyed by the plain screen name with no variation suffix, and several screens share one
         * class. For example, all five "permissions@" names map to PermissionViewModel, and the
         * four "meals_questionnaire" names map to MealsQuestionnaireViewModel. Names that appear
         * in screenMap but not here, such as the transitions, the terms screens, "final@analyzing"
         * and "final@exit", give null from a lookup, so callers must handle screens without a view
         * model.
         */
        val viewModelMap: Map<String, Class<*>> = hashMapOf(
                "domain_selection" to UserDomainsViewModel::class.java,
                "motivation_selection" to UserDomainsViewModel::class.java,
                "registration@personal_details" to OBPersonalDetailsViewModel::class.java,
                "weight_sub_domain1" to UserDomainsViewModel::class.java,
                "zip_selection" to UserZipcodeViewModel::class.java,

                "personal_measurements@height" to PersonalMeasurementsViewModel::class.java,
                "personal_measurements@circumference" to PersonalMeasurementsViewModel::class.java,
                "personal_measurements@weight" to PersonalMeasurementsViewModel::class.java,
                "weight_goal@goal_display" to WeightGoalViewModel::class.java,
                "weight_set_goal1" to WeightGoalViewModel::class.java,

                "gender_selection" to OBUserDemographicsViewModel::class.java,
                "birthdate_selection" to OBUserDemographicsViewModel::class.java,

                "conditions@diabetes" to OBConditionsViewModel::class.java,
                "conditions@health" to OBConditionsViewModel::class.java,

                "sensor@current" to OBDiabetesViewModel::class.java,
                "sensor@source" to OBDiabetesViewModel::class.java,
                "sensor@date" to OBDiabetesViewModel::class.java,
                "sensors@previous" to OBDiabetesViewModel::class.java,
                "sensors@duration" to OBDiabetesViewModel::class.java,

                "permissions@activity" to PermissionViewModel::class.java,
                "permissions@notifications" to PermissionViewModel::class.java,
                "permissions@location" to PermissionViewModel::class.java,
                "permissions@bluetooth" to PermissionViewModel::class.java,
                "permissions@battery_optimization_bg_fetch" to PermissionViewModel::class.java,

                "meals_questionnaire1" to MealsQuestionnaireViewModel::class.java,
                "meals_questionnaire2" to MealsQuestionnaireViewModel::class.java,
                "meals_questionnaire3" to MealsQuestionnaireViewModel::class.java,
                "meals_questionnaire4" to MealsQuestionnaireViewModel::class.java,

                "medication@taking_time" to OBMedicationViewModel::class.java,
                "medication@dosage" to OBMedicationViewModel::class.java,
                "medication@start_time" to OBMedicationViewModel::class.java,
                "medication@summary" to OBMedicationViewModel::class.java,
                "medication@taking_day" to OBMedicationViewModel::class.java,

                "pa_questionnaire1" to PhysicalActivityQuestionnaireViewModel::class.java,
                "pa_type@select" to PhysicalActivityQuestionnaireViewModel::class.java,
                "pa_questionnaire2" to PhysicalActivityQuestionnaireViewModel::class.java,

                "final@choose_swish" to SendSwishViewModel::class.java,

                "short@expl" to PPViewModel::class.java
            )
    }
}
