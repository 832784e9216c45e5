/*
 * Publishes the meals for one chosen day, sorted by report time, from the local meals database.
 * setDate feeds a switchMap, so each new date replaces the database query being observed, and
 * meals emits nothing until a date is set.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.db.MealsDao
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal
import java.util.Date

class NutritionDayViewModel : ViewModel() {

    //TODO: Move to repository
    private val mealsDatabase: MealsDao = MealsDatabase.getInstance().mealsDao

    private val dateQuery: MutableLiveData<Date> = MutableLiveData()

    private val currentGoal: LiveData<MealGoal> = MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoal()

    /**
     * The server date string is used as both ends of the range, limiting the query to that single
     * day; switchMap stops observing the previous day's query.
     */
    private val todayMeals: LiveData<List<Meal>> = dateQuery.switchMap {
        val date = Utils.convertDateToServerString(it)
        mealsDatabase.getMealsForRange(date,date)
    }

    /**
     * sortedBy puts meals whose reportedFor is null first, followed by the rest in ascending time.
     */
    val meals: LiveData<List<Meal>> = todayMeals.map { list -> list.sortedBy {
        it.reportedFor?.toDate(true)
    } }

    fun setDate(date: Date) {
        // LiveData.setValue must be called on the main thread.
        dateQuery.value = date
    }

}
