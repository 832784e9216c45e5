package com.evvolor.app.presentation.nutrition

import backend.mealsData
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.util.FoodUtils
import com.evvolor.app.presentation.nutrition.viewmodel.domain.NutritionDayViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.domain.NutritionDomainViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.SearchFoodsViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReportMealTest {

    @Test
    fun aMealIsReportedEditedAndDeletedAndTheDayShowsEachChange() {
        useBackend()
        logIn()
        useNutritionService(nxFood("Apple", 52, 14, 0, 0), nxFood("Apple pie", 237, 34, 2, 11))
        val held = mealsData("ann@example.com").getJSONArray("meals")
        val day = NutritionDayViewModel().apply { setDate(Date()) }
        day.meals.observeForever {}

        // type, time, search, add, log
        val report = ReportMealViewModel().apply {
            initialStageByMode(MealReportMode.Manual)
            setFullDate(AppUtils.toServerString(Date(), true))
            setMealType(MealEnum.Type.Lunch.ordinal)
        }
        val found = suspended { SearchFoodsViewModel().search("apple") }.data!!
        assertEquals(listOf("Apple", "Apple pie"), found.map { it.foodName })
        var added = false
        report.addFood(found.first(), null) { added = it }
        await("the apple added") { added }
        var logged = false
        report.reportMeal(null) { logged = it }
        await("the meal logged") { logged && day.meals.value?.singleOrNull()?.serverId != null }
        assertEquals("Apple", held.getJSONObject(0).getJSONArray("food_items").getJSONObject(0).getString("food_name"))
        assertEquals(MealEnum.Type.Lunch.ordinal, held.getJSONObject(0).getInt("type"))

        // edit: two portions instead of one
        val meal = day.meals.value!!.single()
        val edit = ReportMealViewModel().apply {
            initialStageByMode(MealReportMode.Edit)
            initFoodItems(meal)
            saveMealId(meal.id)
            saveMealServerId(meal.serverId)
            setFullDate(meal.reportedFor!!)
            setMealType(meal.type)
            editExistingFood(FoodUtils.copyFood(meal.foodItems.single())!!.apply { servingSize = 2f })
        }
        logged = false
        edit.reportMeal(null) { logged = it }
        await("the meal saved") { logged && day.meals.value?.singleOrNull()?.foodItems?.single()?.servingSize == 2f }
        assertEquals(1, held.length())
        assertEquals(2, held.getJSONObject(0).getJSONArray("food_items").getJSONObject(0).getInt("portion_size"))

        // delete
        val domain = NutritionDomainViewModel()
        domain.deleteMeal(day.meals.value!!.single()) { if (AppUtils.isSuccessful(it)) domain.deleteMealLocal(meal) }
        await("the meal deleted") { day.meals.value?.isEmpty() == true }
        assertEquals(0, held.length())
    }
}
