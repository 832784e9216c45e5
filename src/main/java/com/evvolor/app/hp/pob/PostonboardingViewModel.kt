/*
 * Holds the post-onboarding stage sequence and the position in it as a previous/current pair in
 * LiveData. The sequence is fixed at construction from feature flags, and observers see each pair
 * that setStage publishes.
 */
package com.evvolor.app.hp.pob

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.features.POBFeature

@StabilityInferred(parameters = 0)
class PostonboardingViewModel : ViewModel() {
    companion object {
        enum class Stage(pobKeys:Pair<String,String>? , sobKeys: Pair<String,String>?, val hideBottomSheet:Boolean = false ) {
            Educational(("Post_ob_education_title" to "Post_ob_education_explanation"), null ),
            Welcome(("Post_ob_welcome_title" to "Post_ob_welcome_explanation"), ("Post_short_ob_title_1" to "Post_short_ob_explanation_1")),
            Goals(("Post_ob_weekly_goals_title" to "Post_ob_weekly_goals_explanation"), null ),
            DailyTasks(("Post_ob_daily_tasks_title" to "Post_ob_daily_tasks_explanation"), null),
            Report(("Post_ob_report_title" to "Post_ob_report_explanation"), null, hideBottomSheet = true),
            MealMate(("Post_ob_meal_mate_title" to "Post_ob_meal_mate_explanation"), ("Post_ob_meal_mate_title" to "Post_ob_meal_mate_explanation") ),
            PrimaryDomain(("Post_ob_cgm_title" to "Post_ob_cgm_explanation"), null, hideBottomSheet = true),
            Done(null,null);

            // Missing keys fall back to ordinal-based keys
            val pobTextKeys = pobKeys?: ("Post_ob_title_" + (this.ordinal + 1) to "Post_ob_explanation_" + (this.ordinal + 1))
            /**
             * Educational at ordinal 0 falls back to Post_short_ob_title_1, the same title key
             * Welcome declares explicitly.
             */
            val sobTextKeys = sobKeys?: ("Post_short_ob_title_" + (this.ordinal + 1) to "Post_short_ob_explanation_" + (this.ordinal + 1))
        }
    }
    private val prevCurrentStage = MediatorLiveData<PobStage>()
    fun getPrevCurrentStage() = prevCurrentStage
    data class PobStage(val previous: Stage, val current:Stage)
    /**
     * listOfNotNull drops stages whose takeIf yields null, and Educational is never listed; with
     * the educational feature on and MealMate and PrimaryDomain off, this gives DailyTasks, Goals,
     * Report, Done.
     */
    private val steps = listOfNotNull(
        Stage.Welcome.takeIf{!POBFeature.isEducationalFeatureAvailable()},
        Stage.DailyTasks,
        Stage.Goals,
        Stage.MealMate.takeIf { MealFeatures.isMealMateEnabled() },
        Stage.Report,
        Stage.PrimaryDomain.takeIf { POBFeature.usePrimaryDomain() },
        Stage.Done)
    fun getSteps() = steps

    /**
     * This block must follow steps because initializers run in declaration order; both halves
     * start at the first step, so there is no earlier stage yet.
     */
    init {
        prevCurrentStage.value = PobStage(previous = steps.first(), current = steps.first())
    }

    fun getPreviousStage() = prevCurrentStage.value?.previous?:Stage.Welcome
    fun getCurrentStage() = prevCurrentStage.value?.current?:Stage.Welcome
    /**
     * Callers supply both halves, so previous is whatever they pass rather than the prior current;
     * LiveData requires this assignment on the main thread.
     */
    fun setStage(pobStage: PobStage) {
        prevCurrentStage.value = pobStage
    }
}
