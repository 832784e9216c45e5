/*
 * Holds the medication screen state for one selected day, stored in _date as a server-format date
 * string. Every other stream is derived from that date and from the medication, meals, weight and
 * activity tables. Daily, per-day and weekly goal data are rebuilt on the IO dispatcher inside
 * viewModelScope whenever the date or a watched medication table changes. Dosage-milestone and
 * weekly-goal popups are recorded in shared preferences so they are not repeated. A separate chain
 * builds tip and call-to-action cards, choosing at most one call to action by a fixed priority.
 */
package com.evvolor.app.domains.medication.model.goals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.activity.model.getCTAType
import com.evvolor.app.domains.medication.managers.MedicationGamificationManager
import com.evvolor.app.domains.medication.managers.MedicationTOVManager
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.hp.HomePageWeekViewModel
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.app.view.tov.TovModel
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.db.MealsDao
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.medication.MedicationReportGoalsManager
import com.evvolor.medication.db.MedicationDao
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.schedule.ScheduleStrategy
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.db.WeightHistoryDao
import com.evvolor.weightlib.model.MeasureWeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

class MedicationGoalViewModel : ViewModel() {
    private val weightDAO: WeightHistoryDao = WeightDatabase.getInstance().weightHistory()
    private val mealsDAO: MealsDao = MealsDatabase.getInstance().mealsDao
    internal val medDAO: MedicationDao = MedicationsDatabase.getInstance().medications()
    private val _date = MutableLiveData<String>()
    /**
     * The strategy is resolved once, from the medication active when the ViewModel is created, and
     * maps goal types and dates for the daily queries below.
     */
    private val scheduleStrategy: ScheduleStrategy =
        MedicationData.getScheduleTypeStrategy(MedicationFeatures.getActiveMedicationId())
    private val gamificationManager = MedicationGamificationManager()

    /**
     * Exposes the first schedule with no filtering, read straight from the medications DAO.
     */
    val firstSchedule: LiveData<MedicationSchedule> =
        MedicationsDatabase.getInstance().medications().getFirstScheduleNoFilter()

    /**
     * Runs after _date is created, so the date is set to today before the switchMap chains below
     * exist; they pick it up once observed.
     */
    init {
        updateDate()
    }

    /**
     * Re-queries the latest daily user goal on each date change, after the schedule strategy
     * translates the goal type.
     */
    private val lastMedUserGoalsDaily: LiveData<MedicationUserGoals> =
        _date.switchMap { date ->
            scheduleStrategy.getQueryGoalType(MedicationUserGoals.GoalType.DAILY)
                .let { medDAO.getLastUserMedicationUserGoalsLive(it, date) }
        }

    /**
     * Converts the selected date to a Date, lets the strategy move it to the date its achieved
     * goals are stored under, formats it back to a server string and watches that achieved-goal
     * row.
     */
    private val achievedGoal: LiveData<MedicationAchievedGoals> =
        _date.switchMap { date ->
            scheduleStrategy.getQueryGoalType(MedicationUserGoals.GoalType.DAILY).let { goalType ->
                AppUtils.toDate(date).let { mDate ->
                    scheduleStrategy.getAchievedGoalDate(mDate).let { achievedDate ->
                        AppUtils.toServerString(achievedDate).let { strAchievedDate ->
                            medDAO.getSpecificUserMedicationAchievedGoalsLive(
                                goalType, strAchievedDate
                            )
                        }
                    }
                }
            }
        }

    /**
     * Emits one server-format string for the start of the week containing the selected date,
     * wrapped in a new one-value LiveData per date change.
     */
    private val startOfWeekDate: LiveData<String> = _date.switchMap { date ->
        Utils.convertServerStringToDate(date)
            .let { mWeekDate ->
                DateUtils.getStartOfWeekDate(mWeekDate)
                    .let { startWeekDate ->
                        MutableLiveData(Utils.convertDateToServerString(startWeekDate))
                    }
            }
    }

    /**
     * Only the date (it[0]) is forwarded; the four DAO streams are there so any change to achieved
     * goals, user goals, schedules or measurements re-emits the date and rebuilds the per-day
     * list.
     */
    val medWeekDataByDays: LiveData<List<MedicationGoalData>> = CombinedLiveData(
        _date,
        medDAO.getLiveUserMedicationAchievedGoals(),
        medDAO.getLiveUserMedicationUserGoals(),
        medDAO.getAllLastMedicationSchedules(),
        medDAO.getMedicationMeasurements(),
    ) { it[0] as String }.let { onlyDateFlow ->
        onlyDateFlow.switchMap { weekDate ->
            liveData(viewModelScope.coroutineContext) {
                // Queries run off the main thread; the builder is tied to viewModelScope, so it
                // stops when the ViewModel is cleared, and switchMap drops the previous block when
                // a new date arrives.
                emit(withContext(Dispatchers.IO) {
                    // Fetched once and reused both to group into days and for each day's
                    // required-report count.
                    MedicationReportGoalsManager.getReportedMeasurements(
                        weekDate,
                        MedicationUserGoals.GoalType.WEEKLY,
                        false
                    ).let { measurements ->
                        MedicationFeatures.getActiveMedicationId().let { activeMedicationId ->
                            HomePageWeekViewModel.generateWeekDataList(
                                AppUtils.toDate(weekDate),
                                measurements,
                            ) {
                                // Groups a measurement under its one-time schedule update date
                                // when set, otherwise under the date it was reported for.
                                it.oneTimeScheduleDateUpdate ?: it.reportedFor
                            }.map {
                                // One entry per day: the measurements kept by filterReported, the
                                // daily required-report count for that day's key, and whether the
                                // last daily user goal is active at the registration-adjusted week
                                // date.
                                MedicationGoalData(
                                    MedicationsUtils.filterReported(it.value),
                                    MedicationReportGoalsManager.getRequiredReportsCount(
                                        activeMedicationId,
                                        it.key,
                                        MedicationUserGoals.GoalType.DAILY,
                                        measurements
                                    ),
                                    MedicationsUtils.optimizeByRegistrationWeek(
                                        weekDate
                                    ).let { optimizedRegistrationDate ->
                                        MedicationReportGoalsManager.getLastUserGoalIsActive(
                                            optimizedRegistrationDate,
                                            activeMedicationId,
                                            MedicationUserGoals.GoalType.DAILY
                                        )
                                    }
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * True when nothing is saved yet or the saved value is below target, so a milestone already
     * recorded is not reported again.
     */
    private fun lessThenOrNull(check: Float?, target: Float) = check == null || check < target
    /**
     * Stores the milestone as a string; dosageJourney reads it back with toFloat.
     */
    private fun saveDosageJourney(maxDosage: Float) {
        Logger.d("MedicationGoalViewModel", "Save max dosage from reports: $maxDosage")
        getEvvolorPreferences().edit().putString("MEDICATION_DOSAGE_JOURNEY", "$maxDosage")
            .apply()
    }

    /**
     * Recomputed on every change in the measurements table; returns which dosage milestone popup
     * to show, if any.
     */
    val dosageJourney: LiveData<MedicationGoalPopupDisplay> =
        medDAO.getMedicationMeasurements().map {
            MedicationData.getMaxDosage().let { maxDosage ->
                MedicationData.getHalfwayDosage().let { halfwayDosage ->
                    (getEvvolorPreferences()
                        .getString("MEDICATION_DOSAGE_JOURNEY", null)?.toFloat()).let { saved ->
                            when {
                                // Once the maximum dosage has been saved, no further dosage popups
                                // appear.
                                saved == maxDosage -> MedicationGoalPopupDisplay.None
                                else -> (it.maxByOrNull { it.dosageAmount })?.dosageAmount.let {
                                    // Compares the highest dosage reported so far with the
                                    // milestones, using exact equality; an empty list gives null.
                                    // Example with maximum 4 and halfway 2, nothing saved: highest
                                    // 2 gives DosageHalfway and saves 2; highest 3 gives None;
                                    // highest 4 gives DosageComplete and saves 4; after that the
                                    // first branch returns None.
                                    when {
                                        it == maxDosage && lessThenOrNull(saved, maxDosage) -> {
                                            saveDosageJourney(maxDosage)
                                            MedicationGoalPopupDisplay.DosageComplete
                                        }

                                        it == halfwayDosage && lessThenOrNull(saved, halfwayDosage) -> {
                                            saveDosageJourney(halfwayDosage)
                                            MedicationGoalPopupDisplay.DosageHalfway
                                        }

                                        else -> MedicationGoalPopupDisplay.None
                                    }
                                }
                            }
                        }
                }
            }
        }

    /**
     * Emits the full list of values; the DAO streams again act only as change triggers, and _date
     * is one more trigger.
     */
    private val medicationLiveData = CombinedLiveData(
        startOfWeekDate,
        medDAO.getLiveUserMedicationAchievedGoals(),
        medDAO.getLiveUserMedicationUserGoals(),
        medDAO.getAllLastMedicationSchedules(),
        medDAO.getMedicationMeasurements(),
        _date
    ) { it }

    /**
     * Only the first element, the start-of-week string, is used; the cast to String depends on
     * that position in the combined list.
     */
    val medWeeklyData = medicationLiveData.switchMap { (startOfWeekDate, _, _, _, _) ->
        liveData(viewModelScope.coroutineContext) {
            emit(withContext(Dispatchers.IO) {
                // Reported measurements for the whole week, used as-is for the weekly goal.
                MedicationReportGoalsManager.getReportedMeasurements(
                    startOfWeekDate as String,
                    MedicationUserGoals.GoalType.WEEKLY
                ).let {
                    // Weekly totals: the measurements, the weekly required-report count for the
                    // week start, and whether the last weekly user goal is active at the
                    // registration-adjusted week.
                    MedicationGoalData(
                        it,
                        MedicationReportGoalsManager.getRequiredReportsCount(
                            MedicationFeatures.getActiveMedicationId(),
                            startOfWeekDate,
                            MedicationUserGoals.GoalType.WEEKLY
                        ),
                        MedicationsUtils.optimizeByRegistrationWeek(
                            startOfWeekDate
                        ).let { regDate ->
                            MedicationReportGoalsManager.getLastUserGoalIsActive(
                                regDate,
                                MedicationFeatures.getActiveMedicationId(),
                                MedicationUserGoals.GoalType.WEEKLY
                            )
                        }
                    )
                }
            })
        }
    }

    /**
     * Pairs each weekly result with a read of all measurements, done on the IO dispatcher.
     */
    private val medWeeklyDataWithMeasurements = medWeeklyData.switchMap { medData ->
        liveData(viewModelScope.coroutineContext) {
            emit(withContext(Dispatchers.IO) {
                medData to medDAO.getMedicationMeasurementsSync()
            })
        }
    }

    /**
     * Decides the weekly popup. Order matters: a detected streak wins every time and is not
     * limited by the stored flag; otherwise a flag already set for the week suppresses the popup;
     * otherwise a complete goal sets the flag and shows the skipped or normal weekly popup.
     */
    val weeklyGoalAchieved = medWeeklyDataWithMeasurements.map { (medDisplay, allMedications) ->
        gamificationManager.detectStreak(allMedications.toMutableList()).let {
            // The flag key is per week: the prefix plus the start-of-week server string for the
            // selected date, or for the current week when no date is set.
            Core.getInstance().getSharedPreferences().let { pref ->
                "weekly_med_goal_achieved_${
                    AppUtils.toServerString(
                        _date.value?.let { DateUtils.getStartOfWeekDate(AppUtils.toDate(it)) }
                            ?: DateUtils.getStartOfWeekDate()
                    )
                }".let { key ->
                    when {
                        it -> MedicationGoalPopupDisplay.Streak
                        pref.getBoolean(key, false) -> MedicationGoalPopupDisplay.None
                        /**Goal case.**/
                        medDisplay.isGoalComplete() -> {
                            /**show only once.**/
                            pref.edit().putBoolean(key, true).apply()
                            /**Skipped all Popup if needed.**/
                            if (medDisplay.isAllSkipped()) MedicationGoalPopupDisplay.WeeklyGoalSkipped else MedicationGoalPopupDisplay.WeeklyGoal
                        }

                        else -> MedicationGoalPopupDisplay.None
                    }
                }
            }
        }
    }

    /**
     * TOV STATUS DATA SOURCE
     */
    private val medHistoryLiveData =
        _date.switchMap {
            // The measurement range comes from MedicationTOVManager.getDatesRange for the selected
            // date.
            MedicationTOVManager.getDatesRange(it).let { (startDate, endDate) ->
                medDAO.getMedicationMeasurements(startDate, endDate)
            }
        }
    /**
     * Re-queried on each date change, but the range comes from DateUtils.getWeekDates() called
     * without the selected date; wrapping each value in a new MutableLiveData re-emits it
     * unchanged.
     */
    private val weightHistoryLiveData =
        _date.switchMap {
            DateUtils.getWeekDates().let { (startDate, endDate) ->
                weightDAO.getWeightRange(startDate, endDate).switchMap { MutableLiveData(it) }
            }
        }
    /**
     * Meals for the selected day only: the range starts and ends on the same date string.
     */
    private val mealsHistoryLiveData =
        _date.switchMap { date ->
            mealsDAO.getMealsForRange(date, date).switchMap { MutableLiveData(it) }
        }
    private val activityHistoryLiveData =
        _date.switchMap {
            // A fresh ActivityGoalModel is created per date change and updates its own date; its
            // goal status is then forwarded.
            val activityModel = ActivityGoalModel()
            activityModel.updateDate()
            activityModel.goalStatus.switchMap { status ->
                MutableLiveData(status)
            }
        }

    /**
     * Fixed content for each call-to-action card: the text key, the domain key it redirects to,
     * and drawable ids for icon and background.
     */
    enum class GeneralMedTOVContent(
        val key: String,
        val redirectTo: String? = null,
        val image: Int,
        val background: Int,
    ) {
        CTAMedMealsNoLog(
            key = "TovMed_meal_not_report",
            redirectTo = SelectedDomain.Meals.key,
            image = R.drawable.ic_meals_tov,
            background = R.drawable.tov_pb_vector_turquoise
        ),

        CTAMedWeight(
            key = "TovMed_weight_not_report",
            redirectTo = SelectedDomain.Weight.key,
            image = R.drawable.ic_weight_tov,
            background = R.drawable.tov_pb_vector_blue
        ),

        CTAMedXActivityDaily(
            key = "TovMed_daily_goal_not_met",
            redirectTo = SelectedDomain.Activity.key,
            image = R.drawable.ic_activity_tov,
            background = R.drawable.tov_pb_vector_purple
        ),

        CTAMedXActivityWeekly(
            key = "TovMed_weekly_goal_not_met",
            redirectTo = SelectedDomain.Activity.key,
            image = R.drawable.ic_activity_tov,
            background = R.drawable.tov_pb_vector_purple
        )
    }

    /**
     * Values are read by position, so the order of these six sources must match the indexes below.
     */
    private val tovContentData: LiveData<List<TovModel>> = CombinedLiveData(
        medHistoryLiveData,
        mealsHistoryLiveData,
        weightHistoryLiveData,
        activityHistoryLiveData,
        lastMedUserGoalsDaily,
        achievedGoal
    ) { it }.switchMap { charts ->
        val medicationChart = charts[0] as? List<MedicationMeasurement> ?: listOf()
        // Missing or wrong-typed values fall back to empty lists, a default ActivityGoalParams, or
        // null for the goal rows.
        val mealsChart = charts[1] as? List<Meal> ?: listOf()
        val weightChart = charts[2] as? List<MeasureWeight> ?: listOf()
        val activityChart = charts[3] as? ActivityGoalParams ?: ActivityGoalParams()
        val currentDayUserGoals = charts[4] as? MedicationUserGoals
        val currentDayAchievedGoals = charts[5] as? MedicationAchievedGoals

        liveData(viewModelScope.coroutineContext) {
            emit(withContext(Dispatchers.IO) {
                // The list holds an optional tip first, then at most one call to action; each
                // return@withContext ends the block so later checks are skipped.
                mutableListOf<TovModel>().also { tovContent ->
                    /**
                     * Med Tip
                     */
                    MedicationTOVManager.getTovTip(
                        currentDayUserGoals,
                        currentDayAchievedGoals,
                        medicationChart
                    )?.let { tovContent.add(it) }

                    /**
                     * TOV CTA
                     */
                    MedicationTOVManager.getTovCTA(medicationChart).let {
                        // Call-to-action priority: medication CTA, then no weight in range, then
                        // activity goal not met, then no meals logged for the day.
                        if (it != null) {
                            tovContent.add(it)
                            return@withContext tovContent
                        }
                    }

                    if (weightChart.isEmpty()) {
                        tovContent.add(getTovModel(GeneralMedTOVContent.CTAMedWeight))
                        return@withContext tovContent
                    }

                    // Activity is considered only when an activity goal exists; getCTAType picks
                    // the weekly or daily content, or null when neither applies.
                    if (!activityChart.hasEmptyGoal) {
                        activityChart.getCTAType(
                            GeneralMedTOVContent.CTAMedXActivityWeekly,
                            GeneralMedTOVContent.CTAMedXActivityDaily
                        )?.let {
                            tovContent.add(getTovModel(it))
                            return@withContext tovContent
                        }
                    }

                    // Last in the priority order, so no early return is needed.
                    if (mealsChart.isEmpty()) {
                        tovContent.add(getTovModel(GeneralMedTOVContent.CTAMedMealsNoLog))
                    }
                }
            })
        }
    }

    /**
     * Public read-only view of the card list.
     */
    val tovStatus: LiveData<List<TovModel>> =
        tovContentData.map { it }

    private fun getTovModel(content: GeneralMedTOVContent): TovModel {
        // The second argument is always false for these cards.
        return TovModel(
            content.key,
            false,
            content.redirectTo,
            content.image,
            content.background
        )
    }

    /**
     * Sets the day that drives every chain; null means today, formatted with the server formatter.
     * Writing _date.value must happen on the main thread.
     */
    fun updateDate(newDate: String? = null) {
        if (newDate != null) {
            // Equal dates are skipped so the switchMap chains do not restart their queries for the
            // same day.
            if (newDate != _date.value) _date.value = newDate
        } else {
            Utils.dateFormatterServer.format(Date()).let {
                if (it != _date.value) _date.value = it
            }
        }
    }
}
