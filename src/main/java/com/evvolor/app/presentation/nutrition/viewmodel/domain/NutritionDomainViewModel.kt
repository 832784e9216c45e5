/*
 * Handles meal operations for the nutrition screens. Server deletes go through the nutrition
 * repository on an IO coroutine, and the Resource result is delivered on the main thread. Local
 * deletes write straight to the meals database. New Meal objects are built either as a copy of a
 * stored meal found by server id or from scratch, stamped with the current date in server string
 * formats.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.evvolor.app.domain.nutrition.repository.NutritionRepository
import com.evvolor.app.util.AppUtils
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.withTime
import com.evvolor.mealslibrary.db.MealsDao
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class NutritionDomainViewModel : ViewModel() {
  private val mealsDB: MealsDao = MealsDatabase.getInstance().mealsDao
  private val nutritionRepo = NutritionRepository.getImplementation()

  fun deleteMeal(meal: Meal, completion: (Resource<Boolean>) -> Unit) {
    viewModelScope.launch(Dispatchers.IO) {
      val response = nutritionRepo.deleteMeal(meal)

      // Switching to Main lets the callback touch UI. If the view model is cleared, viewModelScope
      // cancels and the callback never runs.
      viewModelScope.launch(Dispatchers.Main) {
        completion(response)
      }
    }
  }

  /**
   * Fire-and-forget: no result or error reaches the caller.
   */
  fun deleteMealLocal(meal: Meal) {
    viewModelScope.launch(Dispatchers.IO) {
      MealsDatabase.getInstance().mealsDao.deleteMeal(meal)
    }
  }

  /**
   * The map re-runs whenever the stored row changes. It emits null when no meal has that server
   * id.
   */
  fun copyExistingMeal(serverId: Int): LiveData<Meal?> =
    mealsDB.getMealByServerId(serverId).map { meal ->
    meal?.let {
      val today = Date()

      val createdAtServer = Utils.convertDateToServerString(today)

      // Falls back to today when the stored value is null or toDate cannot parse it.
      val reportedFor =
        if (it.reportedFor != null) AppUtils.toDate(it.reportedFor!!, true) ?: today
        else today

      val reportedForTime = today.withTime(reportedFor)

      val reportedForServer = AppUtils.toServerString(reportedForTime, true)

      val reportedForRaw = AppUtils.toServerString(today, true)

      // Clearing id and serverId keeps the copy from carrying the source meal's identity.
      it.copy(
        id = 0,
        date = createdAtServer,
        reportedFor = reportedForServer,
        reportedAt = reportedForRaw,
        serverId = null
      )
    }
  }

  /**
   * Only the date fields and type are set; every other Meal field keeps its default. reportedAt
   * equals reportedFor here.
   */
  fun createEmptyMeal(mealType: Int): Meal {
    val today = Date()

    val createdAtServer = Utils.convertDateToServerString(today)

    val reportedForServer = AppUtils.toServerString(today, true)

    val reportedForRaw = reportedForServer

    return Meal(
      date = createdAtServer,
      reportedFor = reportedForServer,
      reportedAt = reportedForRaw,
      type = mealType
    )
  }
}
