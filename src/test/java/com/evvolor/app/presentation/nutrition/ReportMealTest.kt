/*
 * Exercises reporting, editing and deleting a meal through the nutrition screens and view models.
 * Each change is checked both in the meals array the backend holds for the user and in what the
 * app shows. Two tests go through the home page and the add-meals page, and one builds a delete
 * sheet alone to check it survives a rotation. The last drives ReportMealViewModel,
 * SearchFoodsViewModel and NutritionDomainViewModel directly while a NutritionDayViewModel follows
 * the day. Screen steps are followed by frames() or polled with await, since lists and popups
 * change only on later frames or answers.
 */
package com.evvolor.app.presentation.nutrition

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.mealsData
import com.evvolor.allFragments
import com.evvolor.app.R
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet
import com.evvolor.app.domains.meals.ui.mealsSearch.AddMealsActivity
import com.evvolor.app.domains.meals.ui.mealsSearch.AddMealsDetailsFragment
import com.evvolor.app.popupMessages.home
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.model.meal.getUpdateKey
import com.evvolor.app.presentation.nutrition.util.FoodUtils
import com.evvolor.app.presentation.nutrition.view.domain.DeleteMealBottomSheet
import com.evvolor.app.presentation.nutrition.view.meal.ReportMealActivity
import com.evvolor.app.presentation.nutrition.viewmodel.domain.NutritionDayViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.domain.NutritionDomainViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.SearchFoodsViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.await
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.rows
import com.evvolor.tap
import com.evvolor.tapMoreRow
import com.evvolor.useBackend
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReportMealTest {
    /**
     * Walks the view tree depth first and returns the first TextView whose whole text equals the
     * given string, or null. A view that is neither a matching TextView nor a ViewGroup ends its
     * branch.
     */
    private fun View.findViewWithText(text: String): View? =
        if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findViewWithText(text) } }


    @Test
    fun aMealsFoodRowOpensItForEditAndItsDeleteButtonDeletesIt() {
        useBackend()
        // the meal the backend holds, which the app fetches at login
        val today = Utils.convertDateToServerString(Date())
        val oats = JSONObject().put("food_id", "1").put("food_name", "Oats").put("portion_size", 1)
            .put("serving", JSONObject().put("serving_id", 0).put("calories", 150).put("carbohydrate", 25).put("protein", 5).put("fat", 3))
        val held = mealsData("ann@example.com").getJSONArray("meals")
        held.put(JSONObject().put("server_id", 7).put("date", today).put("reported_for", "$today 08:00:00").put("type", 0).put("food_items", JSONArray().put(oats)))
        logIn()
        val home = home()
        home.tapMoreRow("Navigation_meals")
        val meals = home.findViewById<View>(R.id.fragments_domains_frame).findViewById<RecyclerView>(R.id.rvContent)
        // Each poll runs 200 frames so the domain page can lay out the fetched meal before its
        // rows are counted.
        await("the day's meal") { frames(200); meals.rows.size == 1 }
        val meal = meals.rows.single()
        // Each meal row holds its own list of food items; the single Oats food in the held meal
        // gives one row there.
        val food = meal.findViewById<RecyclerView>(R.id.rvFoodItems).rows.single()
        assertEquals("Oats", food.findViewById<TextView>(R.id.foodNameText).text.toString())

        food.tap()
        // Tapping a food starts the edit screen as an activity, so the started intent is read from
        // the home page's shadow. Its server id extra must match the held meal's server_id 7.
        val edit = shadowOf(home).nextStartedActivity
        assertEquals(ReportMealActivity::class.java.name, edit.component!!.className)
        assertEquals(MealReportMode.Edit.ordinal, edit.getIntExtra("REPORT_MODE", -1))
        assertEquals(7, edit.getIntExtra("MEAL_SERVER_ID", -1))
        // the edit screen saves and answers as it does when done: the home page shows its confirmation bar
        val saved = MealEnum.Type.Breakfast.getUpdateKey()
        // receiveResult hands the home page an activity result shaped as the edit screen's, with
        // the Breakfast type's update key as TEXT_KEY.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, Intent().putExtra("NAME", "Log meal").putExtra("ITEM_NAME", "id_7")
            .putExtra("TEXT_KEY", saved).putStringArrayListExtra("TAG", arrayListOf("meal")))
        frames()
        val bar = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The bar counts only if it is showing and some text inside it equals the dictionary text
        // for that same key.
        assertTrue(bar.isShowing && bar.contentView.findViewWithText(Dictionary.get(saved)) != null)

        meal.findViewById<View>(R.id.deleteMealButton).tap()
        // single fails the test if no delete sheet, or more than one, is open.
        val sheet = home.supportFragmentManager.allFragments.filterIsInstance<DeleteMealBottomSheet>().single()
        sheet.requireView().findViewById<View>(R.id.deleteMeal).tap()
        // Both the held array and the list must empty, so the delete has to reach the server and
        // the page has to drop the row.
        await("the meal deleted") { frames(200); held.length() == 0 && meals.rows.isEmpty() }
    }

    @Test
    fun theDeleteSheetShowsItsMealAgainAfterARotation() {
        // Needs no backend or login: the meal is built locally and handed to the sheet directly.
        val today = Utils.convertDateToServerString(Date())
        val oats = JSONObject().put("food_id", "1").put("food_name", "Oats").put("portion_size", 1)
            .put("serving", JSONObject().put("serving_id", 0).put("calories", 150).put("carbohydrate", 25).put("protein", 5).put("fat", 3))
        // Gson maps this JSON, the same shape as the held meal in the first test, onto the Meal
        // model.
        val meal = Gson().fromJson(JSONObject().put("server_id", 7).put("date", today).put("reported_for", "$today 08:00:00").put("type", 0)
            .put("food_items", JSONArray().put(oats)).toString(), Meal::class.java)
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        DeleteMealBottomSheet(meal).show(page.get().supportFragmentManager, "delete")
        frames()
        // recreate destroys and rebuilds the activity, and the sheet is then looked up again by
        // its tag, so the summary below shows it still has its meal.
        page.recreate()
        frames()
        val sheet = page.get().supportFragmentManager.findFragmentByTag("delete")!!.requireView()
        // The placeholders come from the meal: 150 calories from one portion of a 150-calorie
        // serving, and an ingredient count of 1 for the single food item.
        assertEquals(Dictionary.get("Meal_delete_summary").replace("[calories]", "150").replace("[ingredient_count]", "1"),
            sheet.findViewById<TextView>(R.id.mealInfo).text.toString())
    }

    @Test
    fun theAddMealsPageComesBackFromTheSearchAndReportsTheMealWhenDone() {
        useBackend()
        logIn()
        val held = mealsData("ann@example.com").getJSONArray("meals")
        val today = Utils.convertDateToServerString(Date())
        val oats = JSONObject().put("food_id", "1").put("food_name", "Oats").put("portion_size", 1)
            .put("serving", JSONObject().put("serving_id", 0).put("calories", 150).put("carbohydrate", 25).put("protein", 5).put("fat", 3))
        // There is no server_id here, so the meal is a new one and the report must add it to the
        // held array.
        val meal = Gson().fromJson(JSONObject().put("date", today).put("reported_for", "$today 08:00:00").put("type", 0)
            .put("food_items", JSONArray().put(oats)).toString(), Meal::class.java)
        // The meal reaches the page as the MEAL_EXTRA of its starting intent.
        val page = Robolectric.buildActivity(AddMealsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddMealsActivity::class.java)
            .putExtra(ReportMealBottomSheet.MEAL_EXTRA, meal)).setup()
        frames()
        // the search, opened from the details page, goes back to it
        page.get().findViewById<View>(R.id.etSearch).performClick()
        frames()
        page.get().onBackPressed()
        frames()
        // Back from the search must return to the details fragment, not finish the activity.
        assertFalse(page.get().isFinishing)
        assertTrue(page.get().supportFragmentManager.findFragmentById(R.id.fragment_container) is AddMealsDetailsFragment)

        // done: the page closes, and the system then destroys it, once the meal is reported
        page.get().findViewById<View>(R.id.doneMealBtn).performClick()
        await("the page to close") { page.get().isFinishing }
        // The lifecycle is driven to destroyed before the wait, so the report has to complete
        // after the page is gone.
        page.pause().stop().destroy()
        await("the meal reported") { held.length() == 1 }
        assertEquals("Oats", held.getJSONObject(0).getJSONArray("food_items").getJSONObject(0).getString("food_name"))
    }

    @Test
    fun aMealIsReportedEditedAndDeletedAndTheDayShowsEachChange() {
        useBackend()
        logIn()
        // Two foods are held for the nutrition search, and both match "apple".
        useNutritionService(nxFood("Apple", 52, 14, 0, 0), nxFood("Apple pie", 237, 34, 2, 11))
        val held = mealsData("ann@example.com").getJSONArray("meals")
        // The day view model for today is observed so its meals LiveData stays active and follows
        // each change for the rest of the test.
        val day = NutritionDayViewModel().apply { setDate(Date()) }
        day.meals.observeForever {}

        // type, time, search, add, log
        val report = ReportMealViewModel().apply {
            initialStageByMode(MealReportMode.Manual)
            setFullDate(AppUtils.toServerString(Date(), true))
            setMealType(MealEnum.Type.Lunch.ordinal)
        }
        // suspended runs the suspending search off the main thread and returns its result. data!!
        // takes the search as having succeeded.
        val found = suspended { SearchFoodsViewModel().search("apple") }.data!!
        assertEquals(listOf("Apple", "Apple pie"), found.map { it.foodName })
        var added = false
        // addFood answers through its callback, and the meal is reported only after the test has
        // waited for true.
        report.addFood(found.first(), null) { added = it }
        await("the apple added") { added }
        var logged = false
        report.reportMeal(null) { logged = it }
        // The day's meal gains a serverId only once the report's answer is stored, so the wait
        // needs both the callback and that id.
        await("the meal logged") { logged && day.meals.value?.singleOrNull()?.serverId != null }
        assertEquals("Apple", held.getJSONObject(0).getJSONArray("food_items").getJSONObject(0).getString("food_name"))
        assertEquals(MealEnum.Type.Lunch.ordinal, held.getJSONObject(0).getInt("type"))

        // edit: two portions instead of one
        val meal = day.meals.value!!.single()
        // The edit view model is set up from the stored meal, keeping its local id and server id
        // so the save targets that meal rather than adding one.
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
        // A serving size of 2 in the day's list shows the edit reached the local store. The held
        // array then still has one meal, now with portion_size 2.
        await("the meal saved") { logged && day.meals.value?.singleOrNull()?.foodItems?.single()?.servingSize == 2f }
        assertEquals(1, held.length())
        assertEquals(2, held.getJSONObject(0).getJSONArray("food_items").getJSONObject(0).getInt("portion_size"))

        // delete
        val domain = NutritionDomainViewModel()
        // The local meal is deleted only when the server call succeeds. It is given the meal read
        // before the edit, which carries the same ids.
        domain.deleteMeal(day.meals.value!!.single()) { if (AppUtils.isSuccessful(it)) domain.deleteMealLocal(meal) }
        await("the meal deleted") { day.meals.value?.isEmpty() == true }
        assertEquals(0, held.length())
    }
}
