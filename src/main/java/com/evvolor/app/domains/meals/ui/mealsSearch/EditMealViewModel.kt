/*
 * Holds the editing state of one meal as LiveData for the screen: a single food being configured,
 * the meal's list of foods, the meal record and the status of the last failed food request. Food
 * details come from the food library's ingredients request, or straight from a history food that
 * already has servings. A parsed response lands in currentFood, and a failure lands in
 * foodRequestStatus. Most mutators change the held object in place and then post that same
 * instance, so observers refresh. The meal helpers build server-format date strings for new,
 * copied or retimed meals.
 */
package com.evvolor.app.domains.meals.ui.mealsSearch

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.common.util.nutrition.FoodLibraryConfiguration
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.util.MealsUtils.toFoodSuggestion
import com.evvolor.app.util.AppUtils
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.roundString
import com.evvolor.core.utils.withTime
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.Serving
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class EditMealViewModel : ViewModel() {

    /**
     * Null while a fetch is pending, and it stays null after a rejected response or a failed
     * request.
     */
    val currentFood: MediatorLiveData<Food> = MediatorLiveData()
    val currentFoods: MediatorLiveData<MutableList<Food>> = MediatorLiveData()
    val currentMeal = MediatorLiveData<Meal>()
    val stage = MediatorLiveData<ReportMealBottomSheet.Stage>()
    val foodRequestStatus = MediatorLiveData<Resource<String>>()

    /**
     * The list and the meal start non-null; otherwise addFood, remove, setMealType and setTime
     * would silently do nothing through their ?. calls.
     */
    init {
        currentFoods.value = mutableListOf()
        currentMeal.value = Meal()
    }

    /**
     * Recomputed on every emission of currentFoods, including re-posts of the same list. For
     * example, foods at 100 cal × 1.5 and 50 cal × 2 give 150 + 100 = 250. A food with no chosen
     * serving adds 0 calories but still counts as an ingredient.
     */
    val mealDetailsLabel = currentFoods.map {
        var numberOfCalories = 0.0

        var data = it.size.toString() + " " + Dictionary.get("Ingredients_label")

        for (food in it) {
            val calories = food.chosenServing?.calories ?: 0f
            numberOfCalories += calories * food.servingSize
        }

        if (!MealFeatures.isHidingCalories()) {
            data += " | " + numberOfCalories.roundString() + " " + Dictionary.get("Cal_label")
        }

        data
    }

    /**
     * A null food starts no request.
     */
    fun getFood(food: Food?) {
        food?.let { getFood(food = it.toFoodSuggestion()) }
    }

    fun getFood(food: FoodSuggestion) {
        // Clearing first means observers never see the previous food while the new one is loading.
        currentFood.value = null

        val foodsRequest =
            FoodLibraryConfiguration.getInstance().getIngredientsRequest(food)

        foodsRequest.enqueue(RenewTokenCallback(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject) {
                // A response counts as usable only with no "error" or "evvolor_error" key and
                // "success" either absent or true. Any other response sets nothing, reports no
                // failure, and leaves currentFood null.
                if (!response.has("error") &&
                    !response.has("evvolor_error") &&
                    (!response.has("success") || response.getBoolean("success"))
                ) {
                    FoodLibraryConfiguration.getInstance().getIngredientsResults(response.toString())
                        ?.also {
                            // A freshly fetched food starts at one unit of its first serving; the
                            // id is null when the food lists no servings.
                            it.servingSize = 1f
                            it.selectedServingId = it.servings?.serving?.firstOrNull()?.servingId
                            currentFood.value = it
                        }
                }
            }

            override fun failure(error: String?) {
                // A null error is logged as "Server error", but the Resource carries empty
                // strings. onNullResponse reaches this same path.
                Logger.e("getFood", error ?: "Server error")
                foodRequestStatus.value = Resource.error(error ?: "", error ?: "")
            }

            override fun onNullResponse() = failure(null)
        }, foodsRequest))
    }

    /**
     * A history food with servings is used as it is. Without servings it is fetched again by
     * foodId, and with neither, currentFood just stays null and no status is set.
     */
    fun mergeFood(historyFood: Food) {
        Log.i("TAG", "mergeFood: ")
        currentFood.value = null

        val servings = historyFood.servings?.serving
        if (servings.isNullOrEmpty()) {
            if (historyFood.foodId != null) {
                val foodsRequest =
                    FoodLibraryConfiguration.getInstance()
                        .getIngredientsRequest(historyFood.toFoodSuggestion())
                foodsRequest.enqueue(RenewTokenCallback(object : GeneralCallback<JSONObject>() {
                    override fun onResponse(response: JSONObject) {
                        if (!response.has("error") &&
                            !response.has("evvolor_error") &&
                            (!response.has("success") || response.getBoolean("success"))
                        ) {
                            FoodLibraryConfiguration.getInstance()
                                .getIngredientsResults(response.toString())?.also {
                                    // Puts the history entry's amount and portion choice onto the
                                    // fetched food, so the user's earlier choice survives the
                                    // refresh.
                                    it.servingSize = historyFood.servingSize
                                    it.selectedServingId = historyFood.selectedServingId
                                    it.serving = historyFood.serving
                                    currentFood.value = it
                                }
                        }
                    }

                    override fun failure(error: String?) {
                        Logger.e("getFood", error ?: "Server error")
                        foodRequestStatus.value = Resource.error(error ?: "", error ?: "")
                    }

                    override fun onNullResponse() = failure(null)
                }, foodsRequest))
            }
        } else {
            currentFood.value = historyFood
        }
    }

    fun setCurrent(food: Food?) {
        currentFood.value = food
    }

    fun updateAmount(newValue: Float) {
        currentFood.value?.let {
            // Compares against the amount before it changes; an equal value reports no event. With
            // no current food nothing is reported, and null is still posted.
            if (newValue < it.servingSize) {
                Segment.reportButton("counter decrease")
            } else if (newValue > it.servingSize) {
                Segment.reportButton("counter increase")
            }
        }
        currentFood.value?.servingSize = newValue
        // postValue delivers the same mutated instance later on the main thread, which is what
        // makes observers notice in-place edits.
        currentFood.postValue(currentFood.value)
    }

    fun updatePortion(portion: Serving) {
        currentFood.value?.selectedServingId = portion.servingId
        currentFood.value?.serving = portion
        currentFood.postValue(currentFood.value)
    }

    fun addFood(food: Food?) {
        if (food != null) {
            currentFoods.value?.add(food)
            currentFoods.postValue(currentFoods.value)
        }
    }

    fun remove(food: Food?) {
        // Matches by foodId and removes only the first match. A null food matches the first entry
        // whose foodId is null. When nothing matches, the unchanged list is still re-posted.
        val index = currentFoods.value?.indexOfFirst { it.foodId == food?.foodId } ?: return
        if (index >= 0) {
            currentFoods.value?.removeAt(index)
        }
        currentFoods.postValue(currentFoods.value)
    }

    fun setMealType(mealType: MealEnum.Type) {
        // Stores the enum ordinal, so reordering MealEnum.Type would change the stored meal types.
        setMealType(mealType.ordinal)
    }

    fun setMealType(type: Int) {
        currentMeal.value?.type = type
        currentMeal.postValue(currentMeal.value)
    }

    fun setTime(time: Date) {
        // With no date yet, the picked time sets both the day string and reportedFor.
        if (currentMeal.value?.date.isNullOrEmpty()) {
            currentMeal.value?.reportedFor = Utils.convertDateToServerString(time, true)
            currentMeal.value?.date = Utils.convertDateToServerString(time)
        } else {
            // Keep the meal's day, take only hour and minute from the picked time
            val dateTime = getCalendar(Utils.convertServerStringToDate(currentMeal.value?.date))
            val selectedTime = getCalendar(time)

            // Seconds and the rest of the stored date are kept. For example, picking 18:45 gives
            // the meal's own day at 18:45.
            dateTime.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY))
            dateTime.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE))

            // This branch leaves date untouched and updates only reportedFor.
            currentMeal.value?.reportedFor =
                Utils.convertDateToServerString(dateTime.time, true)
        }
        currentMeal.postValue(currentMeal.value)
    }

    // Copies a stored meal as a new one, reported today at the original meal's time
    fun copyExistingMeal(mealId: Int): LiveData<Meal?> {
        return MealsDatabase.getInstance()
            .mealsDao
            .getMealByServerId(mealId)
            .map { meal ->
                meal?.let {
                    val nowDate = Date()
                    val nowStr = Utils.convertDateToServerString(nowDate)
                    // Falls back to the current moment when the original has no reportedFor or it
                    // does not parse to a date.
                    val reportedFor = it.reportedFor?.let { date ->
                        AppUtils.toDate(date, true)
                    } ?: nowDate
                    val reportedForStr =
                        AppUtils.toServerString(nowDate.withTime(reportedFor), true)
                    val createdAtStr =
                        AppUtils.toServerString(nowDate, true)
                    // Clears id and serverId so the copy keeps none of the original's identifiers
                    // while the other fields are carried over.
                    val meal = it.copy(
                        id = 0,
                        serverId = null,
                        reportedFor = reportedForStr,
                        reportedAt = createdAtStr,
                        date = nowStr
                    )
                    meal
                }
            }
    }

    /**
     * Builds the meal without posting it; currentMeal is left unchanged. reportedFor and
     * reportedAt share one timestamp string, while date uses the other server format.
     */
    fun createEmptyMeal(mealType: Int): Meal {
        val nowDate = Date()
        val nowStr = Utils.convertDateToServerString(nowDate)
        val createdAtStr =
            AppUtils.toServerString(nowDate, true)
        val meal = Meal(
            reportedFor = createdAtStr,
            reportedAt = createdAtStr,
            date = nowStr,
            type = mealType
        )
        return meal
    }
}
