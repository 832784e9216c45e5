/*
 * Builds the card list for the meals screen, made of a tip plus calls to action, from today's
 * meals, this week's weight entries, the activity goal status and medication measurements. Each
 * source is rebuilt through a switchMap on _date, so a new day string re-queries all of them.
 * CombinedLiveData merges five sources in a fixed list order, and its lambda picks cards in
 * priority order: meds, then weight, then activity. tovStatus exposes the resulting list.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.meal

import androidx.annotation.DrawableRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.activity.model.getCTAType
import com.evvolor.app.domains.medication.managers.MedicationTOVManager
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.app.view.tov.TovModel
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.db.MealsDao
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.medication.db.MedicationDao
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.db.WeightHistoryDao
import com.evvolor.weightlib.model.MeasureWeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

class MealsDomainViewModel : ViewModel() {

    private val activityDb: DailyActivityDatabase = DailyActivityDatabase.getInstance()
    private val weightDAO: WeightHistoryDao = WeightDatabase.getInstance().weightHistory()
    private val mealsDAO: MealsDao = MealsDatabase.getInstance().mealsDao
    private val medsDAO: MedicationDao = MedicationsDatabase.getInstance().medications()
    /**
     * This is read once when the view model is built, so a later change to the medication feature
     * flag does not affect this instance.
     */
    private val medicationOpen: Boolean = MedicationFeatures.isMedicationOpen()

    /**
     * Holds the current day as a server-format string, and every history source below switches on
     * it.
     */
    private val _date = MutableLiveData<String>()

    init {
        // This runs before the derived properties below are created, so _date already holds a
        // value when the first observer attaches and switchMap reads it.
        updateDate()
    }

    fun updateDate() {
        val currentDate = Utils.dateFormatterServer.format(Date())
        // It only assigns when the day string differs, so repeated calls within one day don't
        // re-run every query. Because it sets value directly, it must be called on the main
        // thread.
        if (currentDate != _date.value) _date.value = currentDate
    }

    private val weightHistoryLiveData = _date.switchMap {
        // The week range is recomputed on each date change from the pair's first and second dates.
        val weekDates = DateUtils.getWeekDates()
        Transformations.switchMap(
            weightDAO.getWeightRange(
                weekDates.first, weekDates.second
            )
        ) {
            // Each DAO emission is wrapped in a new MutableLiveData, so values pass through
            // unchanged.
            MutableLiveData(it)
        }
    }


    private val hasMedications = _date.switchMap {
        if (medicationOpen) {
            Transformations.switchMap(medsDAO.getAvailableMedications()) {
                MutableLiveData(it.isNotEmpty())
            }
        } else {
            // When medications are closed, this emits false without querying the DAO.
            MutableLiveData(false)
        }
    }


    private val medsHistoryLiveData = _date.switchMap {
        if (medicationOpen) {
            // The query range comes from MedicationTOVManager for the current date string.
            val datesRange = MedicationTOVManager.getDatesRange(it)
            Transformations.map(
                medsDAO.getMedicationMeasurements(
                    datesRange.first,
                    datesRange.second,
                )
            ) { it }
        } else {
            // With medications closed, this emits null so that downstream sources still receive a
            // value.
            MutableLiveData(null)
        }
    }


    /**
     * For each measurement emission, a liveData block on viewModelScope runs getMedicationCTA on
     * the IO dispatcher and emits its result. The outer switchMap follows only the newest block,
     * so a result from a replaced emission is not delivered. The combiner reads this value as
     * Pair<Boolean, String?>.
     */
    private val tovMedication = Transformations.switchMap(
        Transformations.map(medsHistoryLiveData) {
            liveData(viewModelScope.coroutineContext) {
                val ctaAndHaveMedication = withContext(Dispatchers.IO) {
                    MedicationTOVManager.getMedicationCTA(it)
                }
                emit(ctaAndHaveMedication)
            }
        }) {
        it
    }

    private val mealsHistoryLiveData = _date.switchMap {
        // The same date is passed as start and end, so only today's meals are returned.
        Transformations.switchMap(mealsDAO.getMealsForRange(it, it)) {
            MutableLiveData(it)

        }
    }
    private val activityHistoryLiveData = _date.switchMap {
        // A new ActivityGoalModel is created on each date change, and updateDate is called on it
        // before its goalStatus is observed.
        val activeGoal = ActivityGoalModel()
        activeGoal.updateDate()
        Transformations.switchMap(activeGoal.goalStatus) {
            MutableLiveData(it)
        }
    }

    /**
     * This is true only when today's meals include a breakfast, a lunch and a dinner. Other types
     * are ignored and duplicates don't matter, so [Breakfast, Snack, Dinner] gives false.
     */
    val didReportBreakfastLunchDinnerToday = Transformations.switchMap(mealsHistoryLiveData) {
        var includeBreakfast = false
        var includeLunch = false
        var includeDinner = false
        for (mealItem in it) {
            when (mealItem.getMealType()) {
                MealEnum.Type.Breakfast -> includeBreakfast = true
                MealEnum.Type.Lunch -> includeLunch = true
                MealEnum.Type.Dinner -> includeDinner = true
                else -> {}
            }
        }
        MutableLiveData(includeBreakfast && includeLunch && includeDinner)
    }

    /**
     * CTA TOV REAL DATA
     *
     */


    private val tovContentData = CombinedLiveData(
        listOf(
            mealsHistoryLiveData,
            weightHistoryLiveData,
            activityHistoryLiveData,
            didReportBreakfastLunchDinnerToday,
            tovMedication,

        )
    ) {
        // The indices follow the order of the source list above. A missing value, or one of
        // another type, falls back to an empty default.
        val mealsHistoryValue = it[0] as? List<Meal> ?: emptyList()
        val weightHistoryValue = it[1] as? List<MeasureWeight> ?: emptyList()
        val activityValue = it[2] as? ActivityGoalParams ?: ActivityGoalParams()
        // The default (false, null) means no medication CTA is shown while the medication result
        // is absent.
        val medsCTA: Pair<Boolean, String?> = it[4] as? Pair<Boolean, String?> ?: Pair(false, null)
        val model: ArrayList<TovModel>
        // With no meals today, the list is the not-reported tip plus the log-meal CTA, and the
        // other CTAs are not considered.
        if (mealsHistoryValue.isEmpty()) {
            val tipOnNotReportMeal = MealsTOVTypeContent.TipsOnNotReportedMeal
            val ctaToReportMeal = MealsTOVTypeContent.CTAMealsNoLog

            model = arrayListOf(
                TovModel(
                    mKey = AppUtils.randomizeKey(tipOnNotReportMeal.key),
                    image = tipOnNotReportMeal.image,
                    background = tipOnNotReportMeal.background
                ),
                TovModel(
                    mKey = ctaToReportMeal.key,
                    mRedirectTo = ctaToReportMeal.redirectTo,
                    image = ctaToReportMeal.image,
                    background = ctaToReportMeal.background
                )
            )
        } else {
            val tipsOnDidReportMeal = MealsTOVTypeContent.TipsOnDidReportMeal
            // Once meals are logged, the reported tip comes first, followed by at most one CTA
            // chosen by the branches below.
            model = arrayListOf(
                TovModel(
                    mKey = AppUtils.randomizeKey(tipsOnDidReportMeal.key),
                    image = tipsOnDidReportMeal.image,
                    background = tipsOnDidReportMeal.background
                ),
            )
            MutableLiveData(model)
            // The medication CTA takes precedence. Its key comes from the manager's result, or
            // from the enum key when that result is null.
            if (medsCTA.first) {
                val cta = MealsTOVTypeContent.CTAMealsXMeds
                model.add(
                    TovModel(
                        mKey = medsCTA.second ?: MealsTOVTypeContent.CTAMealsXMeds.key,
                        mRedirectTo = cta.redirectTo,
                        image = cta.image,
                        background = cta.background
                    )
                )
            } else if (weightHistoryValue.isEmpty()) {
                // The weight CTA is shown only when no weight entry exists for this week.
                val cta = MealsTOVTypeContent.CTAMealsXWeight
                model.add(
                    TovModel(
                        mKey = cta.key,
                        mRedirectTo = cta.redirectTo,
                        image = cta.image,
                        background = cta.background
                    )
                )
            } else if (!activityValue.hasEmptyGoal) {
                // getCTAType chooses between the weekly and daily activity entries. A null result
                // adds nothing, leaving only the tip.
                val cta = activityValue.getCTAType(
                    MealsTOVTypeContent.CTAMealsXActivityWeekly, MealsTOVTypeContent.CTAMealsXActivityDaily
                )
                if (cta != null) {
                    model.add(
                        TovModel(
                            mKey = cta.key,
                            mRedirectTo = cta.redirectTo,
                            image = cta.image,
                            background = cta.background
                        )
                    )
                }
            }
        }
        return@CombinedLiveData model
    }

    /**
     * Passes the combined list through unchanged and serves as the public output for the UI.
     */
    val tovStatus = Transformations.map(tovContentData) {
        it
    }


    /**
     * Each entry carries a string key, an optional redirect domain key and two drawable ids. Tip
     * entries leave redirectTo null, while CTA entries point at a SelectedDomain key.
     */
    @Suppress("EnumEntryName")
    enum class MealsTOVTypeContent(
        val key: String,
        val redirectTo: String? = null,
        @DrawableRes
        val image: Int,
        @DrawableRes
        val background: Int
    ) {
        TipsOnNotReportedMeal(
            key = "TovM_Not_reported_tip",
            image = R.drawable.ic_meals_tov,
            background = R.drawable.tov_pb_vector_turquoise
        ),
        TipsOnDidReportMeal(
            key = "TovM_reported_tip",
            image = R.drawable.ic_meals_tov,
            background = R.drawable.tov_pb_vector_turquoise
        ),
        CTAMealsNoLog(
            key = "TovM_meal_not_report",
            redirectTo = SelectedDomain.MealLog.key,
            image = R.drawable.ic_meals_tov,
            background = R.drawable.tov_pb_vector_turquoise
        ),
        CTAMealsXWeight(
            key = "TovM_weight_not_report",
            redirectTo = SelectedDomain.Weight.key,
            image = R.drawable.ic_weight_tov,
            background = R.drawable.tov_pb_vector_blue
        ),
        CTAMealsXMeds(
            key = "Tov_meals_meds",
            redirectTo = SelectedDomain.Meds.key,
            image = R.drawable.ic_weight_tov,
            background = R.drawable.tov_pb_vector_blue
        ),
        CTAMealsXActivityDaily(
            key = "TovM_daily_goal_not_met",
            redirectTo = SelectedDomain.Activity.key,
            image = R.drawable.ic_activity_tov,
            background = R.drawable.tov_pb_vector_purple
        ),
        CTAMealsXActivityWeekly(
            key = "TovM_weekly_goal_not_met",
            redirectTo = SelectedDomain.Activity.key,
            image = R.drawable.ic_activity_tov,
            background = R.drawable.tov_pb_vector_purple
        ),
    }
}
