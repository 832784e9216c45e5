/*
 * Turns one selected date into several views of the meal history for a screen: that day's meals, a
 * per-day count of main meals for the week, and a seven-day graph of meal counts. setDate writes
 * dateQuery, and each derived LiveData switches to a new database range query built from that
 * date, so only currentGoal can emit before setDate is called. reportMeal, deleteMealServer and
 * deleteLocal do their database work on the IO dispatcher. The first two then enqueue server
 * requests wrapped in token-renewal callbacks and refresh the goal after a server response.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.meal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.evvolor.app.common.util.nutrition.FoodLibraryConfiguration
import com.evvolor.app.domains.activity.ActivityWeeklyGraphModel
import com.evvolor.app.domains.activity.model.GraphProgress
import com.evvolor.app.hp.HomePageWeekViewModel
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.presentation.nutrition.util.isEnabled
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.core.api.ArrayResult
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.DateUtils
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.getCalendar
import com.evvolor.mealslibrary.api.MealGoalRequest
import com.evvolor.mealslibrary.api.MealRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal

import java.util.Calendar.DAY_OF_YEAR
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Call

class MealsDayViewModel : ViewModel() {

    val currentGoal: LiveData<MealGoal> = MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoal()
    private val dateQuery = MutableLiveData<Pair<Date, Int>>()
    private val allDateQuery = MutableLiveData<Pair<Date, Int>>()
    /**
     * Start and end are the same server date string, so the query returns only the selected day's
     * meals.
     */
    val todaysMeals = dateQuery.switchMap { dateQuery ->
        val goalDate = Utils.convertDateToServerString(dateQuery.first)
        MealsDatabase.getInstance().mealsDao.getMealsForRange(goalDate, goalDate)
    }
    /**
     * Covers the selected date through DateUtils.getEndOfWeekDate of it, then groups the meals
     * into a per-day map with HomePageWeekViewModel.generateWeekDataList, using each meal's date
     * as the key and an empty string when the date is null.
     */
    private val weekMeals = dateQuery.switchMap { dateQuery ->
        val startDate = Utils.convertDateToServerString(dateQuery.first)
        val endDate = Utils.convertDateToServerString(DateUtils.getEndOfWeekDate(dateQuery.first))
        MealsDatabase.getInstance().mealsDao.getMealsForRange(startDate, endDate).map { meals ->
            HomePageWeekViewModel.generateWeekDataList(dateQuery.first, meals) {
                it.date.orEmpty()
            }
        }
    }
    /**
     * For each day, counts how many of Breakfast, Lunch and Dinner appear, so each value is 0 to
     * 3. For example, two breakfasts and a dinner give 2, because groupBy merges the two
     * breakfasts into one key.
     */
    val weekReportedMealsByDays: LiveData<List<Int>> = weekMeals.switchMap { weekMeals ->
        MutableLiveData(
            weekMeals.values.map { mealsDay ->
                mealsDay.groupBy { it.getMealType() }
                    .filter {
                        it.key == MealEnum.Type.Breakfast || it.key == MealEnum.Type.Lunch || it.key == MealEnum.Type.Dinner
                    }
                    .size
            }
        )
    }
    /**
     * Builds a range from seven days before the selected date up to that date. For the 10th this
     * is the 3rd to the 10th, which spans eight days, while graphData reads only the last seven.
     */
    private val startEnd = dateQuery.map {
        val endDate = Utils.convertDateToServerString(it.first)
        val startDate = getCalendar(it.first).also { calendar -> calendar.add(DAY_OF_YEAR, -7) }
        Pair(Utils.convertDateToServerString(startDate.time), endDate)
    }
    val weeksMeals = startEnd.switchMap {
        MealsDatabase.getInstance().mealsDao.getMealsForRange(it.first, it.second)
    }

    /**
     * Needs dateQuery to hold a value when this emits, because the date is force-unwrapped. Meals
     * may be null, in which case every day counts as zero.
     */
    val graphData = weeksMeals.combineWith(dateQuery) { meals, date ->
        val mealsMap = meals?.groupBy { it.date }
        val todaysDate = date!!.first
        // Runs from six days back to the selected day, so the list is ordered oldest first. For
        // the 10th this gives the 4th through the 10th.
        val progressList = (6 downTo 0).map { daysAdd ->
            val cal = getCalendar(todaysDate).also {
                it.add(DAY_OF_YEAR, -daysAdd)
            }
            val serverDate = cal.time.toServerString()
            val startOfDayLabel = ActivityWeeklyGraphModel.replaceDayWithKey(cal)
            // A day matches only when a meal's date string equals toServerString of that day. Days
            // with no meals get a progress of 0.
            val meals = mealsMap?.get(serverDate)
            return@map if (meals == null) {
                GraphProgress(0f, startOfDayLabel, cal.time.time)
            } else {
                // Drinks are left out, so three meals and a drink on one day plot as 3.
                GraphProgress(
                    meals.filter { it.getMealType() != MealEnum.Type.Drink }.size.toFloat(),
                    startOfDayLabel,
                    cal.time.time
                )
            }
        }
        // The layout values are computed from the seven-day list and returned together with it.
        val layoutValues =
            ActivityWeeklyGraphModel.calculateGraphValues(progressList, 3, 5)
        Pair(progressList, layoutValues)
    }
    /**
     * Emits the latest goal paired with the selected day's meals. Either side may be null.
     */
    val goalAndMeals: LiveData<Pair<MealGoal?, List<Meal>?>> =
        currentGoal.combineWith(todaysMeals) { goal, meals ->
            Pair(goal, meals)
        }
    val adapterData = todaysMeals.map {
        it
    }

    /**
     * Stamps the report time and source, marks the meal unsynced with synced = 0, and stores it
     * locally before any network call, so the meal is saved even if the upload fails. completion
     * receives true only after a non-null server response has been handled.
     */
    fun reportMeal(meal: Meal, goal: MealGoal?, completion: ((Boolean) -> Unit) = {}) {
        meal.reportedAt = Utils.convertDateToServerString(Date(), true)
        meal.synced = 0
        meal.food_library_source =
            FoodLibraryConfiguration.getInstance().type
        MealsUtils.fillNullFields(meal)
        viewModelScope.launch(Dispatchers.IO) {
            MealsDatabase.getInstance().mealsDao.insertMeals(arrayListOf(meal))
            val request = MealRequest.Store()
            request.enqueue(SaveCallback(RenewTokenCallback(object : GeneralCallback<ArrayResult<Meal>>() {
                override fun onResponse(response: ArrayResult<Meal>?) {
                    if (response == null) {
                        completion(false)
                        return
                    }
                    request.handle(response)
                    // The goal is refetched only when the passed goal is enabled, so a null goal
                    // skips the refresh.
                    if (goal?.isEnabled() == true) {
                        val goalRequest = MealGoalRequest.Get()
                        goalRequest.enqueue(
                            RenewTokenCallback(
                                goalRequest.defaultCallback,
                                goalRequest
                            )
                        )
                    }
                    completion(true)
                }

                override fun failure(error: String?) {
                    completion(false)
                }

                // Both onFailure and onNullResponse run the base behaviour first and then route to
                // failure, so each path ends in completion(false).
                override fun onFailure(call: Call<ArrayResult<Meal>>, t: Throwable) {
                    super.onFailure(call, t)
                    failure(t.message)
                }

                override fun onNullResponse() {
                    super.onNullResponse()
                    failure("Null response")
                }
            }, request), request))

        }
    }

    /**
     * Returns the LiveData at once and fills it later on the main thread. If no server id is
     * found, it reports success without contacting the server.
     */
    fun deleteMealServer(meal: Meal): LiveData<Resource<String>> = run {
        val result = MutableLiveData<Resource<String>>()
        viewModelScope.launch(Dispatchers.IO) {
            // A meal without a server id may still have one stored under its report time
            val id = meal.serverId ?: meal.reportedAt?.let {
                MealsDatabase.getInstance().mealsDao.getMealByReportedAt(it).first().serverId
            }
            // A missing id or an id of 0 or below means the request is never sent. The id decides
            // only whether the Delete request runs; the request itself is built from the meal.
            if ((id ?: 0) > 0) {
                val request = MealRequest.Delete(meal)
                request.enqueue(SaveCallback(RenewTokenCallback(object :
                    GeneralCallback<JSONObject?>() {
                    override fun onResponse(response: JSONObject?) {
                        val goalRequest = MealGoalRequest.Get()
                        goalRequest.enqueue(
                            RenewTokenCallback(
                                goalRequest.defaultCallback,
                                goalRequest
                            )
                        )
                        // LiveData.value must be set on the main thread, so the callback hops to
                        // Main before setting it.
                        viewModelScope.launch(Dispatchers.Main) {
                            result.value = Resource.success(null)
                        }
                    }

                    override fun failure(error: String?) {
                        viewModelScope.launch(Dispatchers.Main) {
                            // A null error message becomes an empty string, tagged with
                            // "MealDelete".
                            result.value = Resource.error(error ?: "", "MealDelete")
                        }
                    }
                }, request), request))
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    result.value = Resource.success(null)
                }
            }
        }
        result
    }

    /**
     * Removes only the local row. The server copy is handled separately by deleteMealServer.
     */
    fun deleteLocal(meal: Meal) {
        viewModelScope.launch(Dispatchers.IO) {
            MealsDatabase.getInstance().mealsDao.deleteMeal(meal)
        }
    }

    /**
     * Setting dateQuery.value re-runs every chain derived from it. Because this is
     * LiveData.setValue, it must be called on the main thread.
     */
    fun setDate(date: Date, extras: Int = 0) {
        dateQuery.value = Pair(date, extras)
    }

}
