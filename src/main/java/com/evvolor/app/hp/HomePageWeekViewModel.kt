/*
 * Gathers a week of activity, meals, meal goal, weight, BGM and medication data for the home page
 * and turns it into a list of days. It holds one instance of each domain view model, merges their
 * LiveData into a single HpWeekData through CombinedLiveData, and maps each combined value to
 * HpDayData with HpDaysListBuilder. setDate is the entry point: it records the week start and
 * passes the date to each domain view model, whose reloads flow back through the combined source
 * into weekDays. selectedIndex is state the fragment both reads and writes to track the chosen
 * day.
 */
package com.evvolor.app.hp

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.evvolor.app.domains.activity.ActivityDayViewModel
import com.evvolor.app.domains.bgm.ui.BgmDayViewModel
import com.evvolor.app.domains.medication.model.goals.MedicationGoalViewModel
import com.evvolor.app.domains.weight.model.WeightProgressData
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.hp.builder.HpDaysListBuilder
import com.evvolor.app.hp.model.HpDayData
import com.evvolor.app.hp.model.HpWeekData
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealGoal

import java.util.Calendar
import java.util.Date

@StabilityInferred(parameters = 0)
class HomePageWeekViewModel : ViewModel() {

    private val activityDayViewModel = ActivityDayViewModel()
    private val mealsDomainViewModel = MealsDayViewModel()
    private val weightViewModel = WeightViewModel()
    private val bgmDayViewModel = BgmDayViewModel()
    private val medicationGoalViewModel = MedicationGoalViewModel()
    /**
     * Latest meal goal LiveData read straight from the meals database; it is the only source here
     * not taken from a domain view model.
     */
    private val mealViewModel = MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoal()


    /**
     * Position of the chosen day in weekDays; it starts at 0, and the fragment may set it to -1
     * when no day is flagged selected.
     */
    val selectedIndex = MutableLiveData(0)

    /**
     * The weekDays mapping reads this each time it runs, so setDate assigns it before telling the
     * domain view models the new date.
     */
    private var startOfWeek: Date = Date()

    /**
     * The lambda receives the latest values as a list in the order the sources are listed. Each
     * as? cast turns a missing or mistyped value into null instead of throwing.
     */
    private val weekTasksData = CombinedLiveData<HpWeekData>(
        activityDayViewModel.weekActivityByDays,
        activityDayViewModel.weekPlans,
        mealsDomainViewModel.weekReportedMealsByDays,
        mealViewModel,
        weightViewModel.progressWeightData,
        bgmDayViewModel.weekBGMsByDay,
        medicationGoalViewModel.medWeekDataByDays,
        weightViewModel.isUserHadWeightPlan
    ) {
        HpWeekData(
            it[0] as? List<Nothing>, //activities
            it[1] as? List<Nothing>, //activity plans
            it[2] as? List<Nothing>,
            it[3] as? MealGoal, //food
            it[4] as? WeightProgressData, //weight
            it[5] as? List<Nothing>, //bgm
            it[6] as? List<Nothing> //med
        )
    }

    /**
     * Rebuilt on every combined emission, so a change in any one domain derives the whole week
     * again.
     */
    val weekDays: LiveData<List<HpDayData>> = Transformations.map(weekTasksData) {
        HpDaysListBuilder().setData(it)
            .setStartOfWeekDate(startOfWeek)
            .build()
    }

    private var lastQuery: Calendar? = null
    /**
     * lastQuery is set on the first call and afterwards refreshed only when more than 60000 ms
     * have passed since the stored time.
     */
    fun setDate(date: Date) {
        if (lastQuery == null) {
            lastQuery = Calendar.getInstance()
        } else {
            val currentTime = Calendar.getInstance()
            if (currentTime.timeInMillis - lastQuery!!.timeInMillis > 1 * 60 * 1000)
                lastQuery = currentTime
        }
        startOfWeek = date
        // Meals and weight take the Date itself, while activity, BGM and medication get the
        // server-formatted string.
        val dateServer = Utils.dateFormatterServer.format(date)
        mealsDomainViewModel.setDate(date)
        activityDayViewModel.setDate(dateServer)
        weightViewModel.setWeekDates(date)
        bgmDayViewModel.setDate(dateServer)
        medicationGoalViewModel.updateDate(dateServer)
    }

    companion object {
        /**
         * Splits items into the seven days starting at startDate, keyed by server-format date
         * string. For a start on day D the keys are D through D+6. An item whose date string
         * matches none of them is dropped, and a day with no items gets an empty list. toMap keeps
         * the keys in that day order.
         */
        fun <T> generateWeekDataList(
            startDate: Date,
            list: List<T>,
            getDateProperty: (T) -> String
        ): Map<String, List<T>> {
            val calendarStart = Calendar.getInstance()
            calendarStart.time = startDate

            val dateList = (1..7).map {
                val date = Utils.convertDateToServerString(calendarStart.time)
                // The current day is captured before this add. Adding to DAY_OF_WEEK moves the
                // calendar forward one day, rolling into the next month or year as needed.
                calendarStart.add(Calendar.DAY_OF_WEEK, 1)
                date
            }

            return dateList.map { dateMap ->
                dateMap to list.filter {
                    getDateProperty(it) == dateMap
                }
            }.toMap()
        }
    }

}
