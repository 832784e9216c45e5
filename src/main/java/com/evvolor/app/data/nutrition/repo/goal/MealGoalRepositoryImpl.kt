/*
 * Stores the meal-goal snooze date both locally and on the server, and counts the whole weeks left
 * until a goal's destination date.
 */
package com.evvolor.app.data.nutrition.repo.goal

import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.api.MealGoalRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealGoal
import java.util.Date
import java.util.concurrent.TimeUnit

@StabilityInferred(parameters = 0)
object MealGoalRepositoryImpl {
    fun updateSnoozeDate(date: String) {
        // Locking on the object keeps the local insert and the enqueue of concurrent callers from
        // interleaving.
        synchronized(this) {
            // Update local data
            val mealGoal = MealGoal(0, 0, "", "", false, 0, 0, null, null).copy(
                snoozeDate = date
            )
            MealsDatabase.getInstance().mealsGoalsDao.insertMealGoal(mealGoal)

            // Update remote data
            val request = MealGoalRequest.SetSnooze(date)
            request.enqueue(
                SaveCallback(
                    RenewTokenCallback(request.defaultCallback, request),
                    request
                )
            )
        }
    }

    /**
     * The result is never below 1. Today is formatted and parsed with the server format before
     * subtracting. For example, 20 days left gives 2, while 6 days, a past date, or a null goal or
     * date gives 1.
     */
    fun getNumberOfWeeksBetweenEndOfGoal(mealGoal: MealGoal?): Int {
        val endDateTimeDifferenceInMilliseconds =
            mealGoal?.destinationGoalDate?.let {
                Utils.convertServerStringToDate(it).time -
                        Utils.convertServerStringToDate(Utils.dateFormatterServer.format(Date())).time
            }
                ?: 0L

        return (TimeUnit.DAYS.convert(
            endDateTimeDifferenceInMilliseconds,
            TimeUnit.MILLISECONDS) / 7).toInt()
            .let { if (it <= 0) 1 else it }
    }
}
