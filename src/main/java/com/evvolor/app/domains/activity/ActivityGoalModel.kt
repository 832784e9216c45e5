package com.evvolor.app.domains.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.medication.managers.MedicationTOVManager
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDomainViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.app.view.tov.TovModel
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.model.MeasureWeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date

/**
 * Turns stored day and week activity records into a weekly goal result, then derives from it the
 * tip and call-to-action cards, popup decisions and a goal-suggestion flag, all as LiveData
 * chains.
 */
class ActivityGoalModel : ViewModel() {
    private val activityDb = DailyActivityDatabase.getInstance()
    private val medsDAO = MedicationsDatabase.getInstance().medications()
    private val dailyActivity = activityDb.dailyActivity()
    /**
     * Holds today's date as a server-format string; updateDate writes it only when the day
     * changes, so the date-driven queries below re-run at most once per day.
     */
    private val _date = MutableLiveData<String>()
    private val medicationOpen = MedicationFeatures.isMedicationOpen()

    /**
     * Kotlin runs initializers top to bottom, so this init sees _date already created above it and
     * gives it a value before sourceData's lambda can force-unwrap it with !!.
     */
    init {
        updateDate()
    }

    /**
     * The lambda keeps only the date and drops the Health Connect value, which serves just as a
     * second trigger for the queries switched on sourceData.
     */
    private val sourceData: LiveData<String> =
        combineWith(
            _date,
            HealthConnectConsts.isUsingHealthConnectLiveData()
        ) { latest, _ ->
            latest!!
        }

    /**
     * The emitted date string is ignored; the week bounds are recomputed from the current clock on
     * every switch, so the query covers whatever week it is now.
     */
    private val activityWeeks: LiveData<List<WeekPlan>> = sourceData.switchMap {
        activityDb.weekActivityDao().getWeekPlanRange(
            Utils.convertDateToServerString(DateUtils.getStartOfWeekDate(), false),
            Utils.convertDateToServerString(DateUtils.getEndOfWeekDate(), false)
        )
    }

    /**
     * Not tied to sourceData: this plan list has no date filter and is only a source in
     * goalStatus, which takes its last element.
     */
    private val activityAllWeeks: LiveData<List<WeekPlan>> =
        activityDb.weekActivityDao().getAllLivePlanSync()

    private val lastAndCurrentWeek: LiveData<List<WeekPlan>> = sourceData.switchMap {
        val startDate = DateUtils.getStartOfWeekDate()
        // Week start computed for a date seven days back, so the range runs from last week's start
        // to this week's start and normally yields two plans, which tovStatus checks for.
        val prevSunday = DateUtils.getStartOfWeekDate(Calendar.getInstance().apply { add(Calendar.DATE, -7) }.time)
        activityDb.weekActivityDao().getWeekPlanRange(Utils.dateFormatterServer.format(prevSunday), Utils.dateFormatterServer.format(startDate))
    }

    private val weekDays: LiveData<List<DayActivityEntity>> =
        sourceData.switchMap {
            val (startDate, endDate) = DateUtils.getWeekDates()
            dailyActivity.getDaysActivityRangeByDate(startDate, endDate)
        }

    /**
     * Recomputed from three sources; each can be missing, and the casts below supply defaults so
     * the block still yields an ActivityGoalParams.
     */
    val goalStatus = CombinedLiveData(weekDays, activityWeeks, activityAllWeeks) { values ->

        val weekDays = (values[0] as? List<DayActivityEntity>) ?: listOf(DayActivityEntity())

        val currentWeek = (values[1] as? List<WeekPlan>)?.firstOrNull() ?: WeekPlan()

        val lastWeek = (values[2] as? List<WeekPlan>)?.lastOrNull() ?: WeekPlan()

        // A zero weekly goal ends early with all-zero figures and a trailing true; the tip and CTA
        // stages branch on hasEmptyGoal before they look at status.
        if (currentWeek.goal == 0) return@CombinedLiveData ActivityGoalParams(0, 0, 0, ActivityGoalStatus.NOT_COMPLETED, 0, true)

        val program = currentWeek.program

        // Today's minutes are looked up by position in the week's day list; getOrNull gives 0 when
        // today's row does not exist yet.
        val todayActivity = weekDays.getOrNull(DateUtils.getTodayIndex())?.active_time ?: 0f

        // Integer division spreads the weekly goal over five days: a goal of 150 gives 30, a goal
        // of 149 gives 29.
        val targetDaily = currentWeek.goal / 5

        val targetWeekly = currentWeek.goal

        val lastTargetWeekly = lastWeek.goal

        // Each day's float minutes are truncated before summing, e.g. 12.7 and 20.4 add up to 32,
        // not 33.
        val currentWeeklyActivity = weekDays.fold(0) { acc, day -> day.active_time.toInt() + acc }

        // Counts days whose active_time reached that day's own activity.goal, which can differ
        // from targetDaily.
        val dailyGoalsCompleted = weekDays.mapNotNull {
            if (it.active_time >= it.activity.goal) it else null
        }.size

        var status = ActivityGoalStatus.NOT_COMPLETED
        

        // For program 3 with fewer than five day rows, status stays NOT_COMPLETED and progress is
        // the count of days met so far, without the today check.
        if (program == 3 && weekDays.size < 5) return@CombinedLiveData ActivityGoalParams(
            lastTargetWeekly,
            targetWeekly,
            dailyGoalsCompleted,
            status,
                program
        )

        // Program 1 tracks weekly active minutes, program 3 tracks days that met their daily goal
        val progress = when (program) {
            1 -> {
                status = currentWeeklyActivity.let {
                    // Example: goal 150 (daily 30), week total 160, today 20 gives
                    // WEEKLY_COMPLETED; with today 35 it gives BOTH_COMPLETED.
                    if (it >= targetWeekly && todayActivity >= targetDaily) ActivityGoalStatus.BOTH_COMPLETED
                    else if (it >= targetWeekly) ActivityGoalStatus.WEEKLY_COMPLETED
                    else if (todayActivity >= targetDaily) ActivityGoalStatus.DAILY_COMPLETED
                    else ActivityGoalStatus.NOT_COMPLETED
                }
                currentWeeklyActivity
            }

            3 -> {
                status = dailyGoalsCompleted.let {
                    // Here the weekly part means at least five days met their own goal, while the
                    // daily part still compares today's minutes with goal / 5.
                    if (it >= 5 && todayActivity >= targetDaily) ActivityGoalStatus.BOTH_COMPLETED
                    else if (it >= 5) ActivityGoalStatus.WEEKLY_COMPLETED
                    else if (todayActivity >= targetDaily) ActivityGoalStatus.DAILY_COMPLETED
                    else ActivityGoalStatus.NOT_COMPLETED
                }
                dailyGoalsCompleted
            }

            else -> currentWeeklyActivity
        }

        return@CombinedLiveData ActivityGoalParams(
            lastTargetWeekly,
            targetWeekly,
            progress,
            status ,
            program
        )
    }

    private val tovTipsContent = goalStatus.switchMap {
        val result = when {
            it.hasEmptyGoal -> {
                ActivityTOVTypeContent.TipsUserDidntSelectGoal
            }

            else -> {
                when (it.status) {
                    ActivityGoalStatus.WEEKLY_COMPLETED, ActivityGoalStatus.BOTH_COMPLETED -> {
                        ActivityTOVTypeContent.TipsUserMetActivityGoal
                    }

                    else -> {
                        ActivityTOVTypeContent.TipsUserDidntMeetActivityGoal
                    }
                }
            }
        }
        // Wrapping the chosen constant in a new MutableLiveData makes this switchMap act as a
        // plain map from status to tip.
        return@switchMap MutableLiveData(result)
    }

    /**
     * Keyed on _date directly, so only a day change re-queries; when the medication feature is off
     * it emits null, which tovCTAContent turns into (false, null).
     */
    private val medsHistoryLiveData = _date.switchMap { date ->
        return@switchMap if(medicationOpen) {
            val dateRange = MedicationTOVManager.getDatesRange(date)
            medsDAO.getMedicationMeasurements(dateRange.first, dateRange.second)
                .map { it }
        }
        else {
            MutableLiveData(null)
        }
    }

    private val tovMedication = medsHistoryLiveData.map {
        // Each history emission starts a new coroutine-backed LiveData on viewModelScope that
        // computes the medication CTA on the IO dispatcher; the switchMap below keeps only the
        // latest one.
        liveData(viewModelScope.coroutineContext) {
            val result = withContext(Dispatchers.IO) { MedicationTOVManager.getMedicationCTA(it) }
            emit(result)
        }
    }.switchMap { it }

    private val weightHistoryLiveData: LiveData<List<MeasureWeight>> =
        goalStatus.switchMap {
            val (s, e) = DateUtils.getWeekDates()
            WeightDatabase.getInstance().weightHistory().getWeightRange(s, e)
        }

    private val tovCTAContent = CombinedLiveData(
        goalStatus, tovMedication, weightHistoryLiveData
    ) { values ->
        val goal = values[0] as ActivityGoalParams
        // A null or non-Pair value falls back to (false, null), which steers the choice below away
        // from the medication CTA.
        val medication = values[1] as? Pair<Boolean, String?> ?: Pair(false, null)
        val weight = values[2] as? List<*> ?: listOf<Any>()
        return@CombinedLiveData when {
            // A missing goal and a met weekly goal share the same CTA choice; only DAILY_COMPLETED
            // and NOT_COMPLETED lead to the not-met card.
            goal.hasEmptyGoal || goal.status == ActivityGoalStatus.WEEKLY_COMPLETED || goal.status == ActivityGoalStatus.BOTH_COMPLETED -> {
                if (medication.first) {
                    // switchKey overwrites the key on the single enum constant, so the new text
                    // stays for every later use of CTAActivityXMeds until another call, such as
                    // this fallback, sets it again.
                    medication.second?.let { ActivityTOVTypeContent.CTAActivityXMeds.switchKey(it) }
                        ?: ActivityTOVTypeContent.CTAActivityXMeds.switchKey("Tov_a_meds")
                } else if (weight.isEmpty()) {
                    ActivityTOVTypeContent.CTAWeightLog
                } else {
                    ActivityTOVTypeContent.CTAWeightXMeals
                }
            }
            else -> {
                ActivityTOVTypeContent.CTAWeeklyGoalNotMet
            }
        }
    }

    /**
     * Each goalStatus emission builds a new MealsDomainViewModel and forwards its
     * breakfast-lunch-dinner flag.
     */
    private val didReportBreakfastLunchDinnerToday = goalStatus.switchMap {
        MealsDomainViewModel().didReportBreakfastLunchDinnerToday.switchMap {
            MutableLiveData(it)
        }
    }

    private val tovStatus = CombinedLiveData(
        tovTipsContent, tovCTAContent, didReportBreakfastLunchDinnerToday, lastAndCurrentWeek
    ) { values ->
        val tip = (values[0] as? ActivityTOVTypeContent) ?: ActivityTOVTypeContent.TipsUserDidntMeetActivityGoal
        val cta = (values[1] as? ActivityTOVTypeContent) ?: ActivityTOVTypeContent.CTAWeeklyGoalNotMet
        val didReportBreakfastLunchDinnerToday = values[2] as? Boolean ?: false

        // The tip card always comes first; only its key is passed through AppUtils.randomizeKey,
        // while the CTA key below is used as is.
        val listToShow =
            arrayListOf(TovModel(AppUtils.randomizeKey(tip.key), mRedirectTo = tip.redirectTo, image = tip.image, background = tip.background))

        // The CTA is skipped only when it is the meals card and all three meals were already
        // reported today.
        if (!didReportBreakfastLunchDinnerToday || cta != ActivityTOVTypeContent.CTAWeightXMeals) {
            listToShow.add(TovModel(cta.key, mRedirectTo = cta.redirectTo, image = cta.image, background = cta.background))
        }

        // The upgrade or downgrade card is considered only while the today index is below 3.
        if (DateUtils.getTodayIndex() < 3) {
            (values[3] as? List<WeekPlan>)?.let {
                // Needs both plans from lastAndCurrentWeek; it[0] is read as last week and it[1]
                // as this week, and equal goals add no card.
                if (it.size == 2) {
                    val lastGoal = it[0].goal
                    val weeklyGoal = it[1].goal
                    if (lastGoal < weeklyGoal) {
                        listToShow.add(
                            TovModel(
                                "Tov_activity_upgrade",
                                image = R.drawable.ic_activity_tov, background = R.drawable.tov_pb_vector_purple
                            )
                        )
                    } else if (lastGoal > weeklyGoal) {
                        listToShow.add(
                            TovModel(
                                "Tov_activity_downgrade",
                                image = R.drawable.ic_activity_tov, background = R.drawable.tov_pb_vector_purple
                            )
                        )
                    }
                }
            }
        }

        listToShow
    }

    val tovData = tovStatus.map { it }

    /**
     * BOTH_COMPLETED tries the daily popup first and shows the weekly one only if today's daily
     * popup was already recorded.
     */
    private fun activityGoalPopupDisplay(params: ActivityGoalParams): ActivityGoalPopupDisplay {
        return when (params.status) {
            ActivityGoalStatus.BOTH_COMPLETED -> {
                var result = dailyPopupStatus()
                if (result == ActivityGoalPopupDisplay.none) {
                    result = weeklyPopupStatus(params.program)
                }
                result
            }

            ActivityGoalStatus.WEEKLY_COMPLETED -> {
                weeklyPopupStatus(params.program)
            }

            ActivityGoalStatus.DAILY_COMPLETED -> {
                dailyPopupStatus()
            }

            ActivityGoalStatus.NOT_COMPLETED -> {
                ActivityGoalPopupDisplay.none
            }
        }
    }

    private fun weeklyPopupStatus(program: Int): ActivityGoalPopupDisplay {
        val sharedPreferences = Core.getInstance().sharedPreferences

        // One flag per week start, so the weekly popup is returned at most once per week.
        val key = "weekly_goal_achieved_${DateUtils.getStartOfWeekDate()}"
        return if (sharedPreferences.getBoolean(key, false)) {
            ActivityGoalPopupDisplay.none
        } else {
            // The flag is written before the result is returned, so just evaluating this counts as
            // showing it; later emissions in the same week get none.
            sharedPreferences.edit().putBoolean(key, true).apply()
            when (program) {
                3 -> ActivityGoalPopupDisplay.advanced_week
                else -> ActivityGoalPopupDisplay.week
            }
        }
    }

    private fun dailyPopupStatus(): ActivityGoalPopupDisplay {
        val sharedPreferences = Core.getInstance().sharedPreferences

        // One flag per calendar day in server format, written as soon as the daily popup is
        // chosen.
        val key = "daily_goal_achieved_${Utils.dateFormatterServer.format(Date())}"
        return if (sharedPreferences.getBoolean(key, false)) {
            ActivityGoalPopupDisplay.none
        } else {
            sharedPreferences.edit().putBoolean(key, true).apply()
            ActivityGoalPopupDisplay.daily
        }
    }

    /**
     * goalAchieved and goalAchievedManual use the same preference flags, so whichever mapping
     * evaluates first records the popup and the other then gets none.
     */
    val goalAchieved = goalStatus.map { status ->
        if (isManualMode) ActivityGoalPopupDisplay.none
        else activityGoalPopupDisplay(status)
    }

    val noActivityGoal = goalStatus.map { it.hasEmptyGoal }

    /**
     * The first time no goal is seen, today's date is saved and false is returned; afterwards the
     * suggestion shows once the current time is more than seven days past that date.
     */
    val showSuggestionActivityGoal = noActivityGoal.map {
        if (it){
            val prefs = Core.getInstance().sharedPreferences
            val suggestionActivityGoalDate = prefs.getString("activity_goal_date", "")
            return@map if (suggestionActivityGoalDate.isNullOrEmpty()){
                // commit writes synchronously, so the date is stored before the next emission
                // reads it.
                prefs.edit().putString("activity_goal_date", Utils.dateFormat(Date())).commit()
                false
            } else {
                val currentDate = Calendar.getInstance().apply {
                    time = Utils.parseDate(suggestionActivityGoalDate)
                    add(Calendar.DATE, 7)
                }.time
                Date().after(currentDate)
            }
        }
        return@map false
    }

    val goalAchievedManual = goalStatus.map { goal ->
        activityGoalPopupDisplay(goal)
    }

    fun updateDate() {
        val currentDate = Utils.dateFormatterServer.format(Date())
        if (currentDate != _date.value) {
            _date.value = currentDate
        }
    }

    companion object {
        /**
         * Shared by all instances of this ViewModel; when true, only goalAchieved returns none,
         * while goalAchievedManual still decides popups.
         */
        var isManualMode = false
    }

    /**
     * key is a var only so switchKey can change CTAActivityXMeds; the other constants keep their
     * keys.
     */
    enum class ActivityTOVTypeContent(var key: String, val redirectTo: String?, val image: Int, val background: Int ) {
        TipsUserMetActivityGoal("Tov_goal_met_tip", null, R.drawable.ic_activity_tov, R.drawable.tov_pb_vector_purple),
        TipsUserDidntMeetActivityGoal("Tov_not_met_tip", null, R.drawable.ic_activity_tov, R.drawable.tov_pb_vector_purple),
        TipsUserDidntSelectGoal("Tov_no_pagoal_tip1", null, R.drawable.ic_activity_tov, R.drawable.tov_pb_vector_purple),
        CTAWeightLog("Tov_weekly_goal_met_weight", SelectedDomain.Weight.key, R.drawable.ic_weight_tov, R.drawable.tov_pb_vector_blue),
        CTAWeightXMeals("Tov_weekly_goal_met_meals", SelectedDomain.Meals.key, R.drawable.ic_meals_tov, R.drawable.tov_pb_vector_turquoise),
        CTAActivityXMeds("Tov_a_meds", SelectedDomain.Meds.key, R.drawable.ic_weight_tov, R.drawable.tov_pb_vector_blue),
        CTAWeeklyGoalNotMet("Tov_weekly_goal_not_met", null, R.drawable.ic_activity_tov, R.drawable.tov_pb_vector_purple);

        fun switchKey(newKey: String): ActivityTOVTypeContent {
            key = newKey
            return this
        }
    }
}
