/*
 * Covers food search on the meals page: from the home page's meals row, to the search page
 * (ReportMealActivity), to found foods being added. useNutritionService and nxFood fill the
 * nutrition service with the foods each test can find. useBackend and logIn must run first, and
 * oatmealFound repeats that setup for the tests that start from one found food. The UI tests poll
 * with await, advancing frames until rows or views appear, because searches and detail loads
 * answer asynchronously. The last test calls the repository layer directly, covering the search
 * results, the details of branded and common foods, the recommended items and the backend's
 * localized items.
 */
package com.evvolor.app.presentation.nutrition

import android.graphics.Rect
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.nutritionFoods
import backend.nutritionHeld
import com.evvolor.app.R
import com.evvolor.app.data.nutrition.repo.LocalizedNutritionRepositoryImpl
import com.evvolor.app.domain.nutrition.repository.NutritionRepository
import com.evvolor.app.popupMessages.home
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.app.presentation.common.view.EvvolorPickerBottomSheet
import com.evvolor.app.presentation.nutrition.view.meal.ReportMealActivity
import com.evvolor.allFragments
import com.evvolor.await
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.rows
import com.evvolor.seen
import com.evvolor.tap
import com.evvolor.tapMoreRow
import com.evvolor.touchMiddle
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FoodSearchTest {

    @Test
    fun theSearchPageListsTheFoundFoodsAndATappedOneIsAdded() {
        useBackend()
        logIn()
        useNutritionService(nxFood("Oatmeal", 150, 27, 5, 3), nxFood("Oat bran", 246, 66, 17, 7))
        // the meals page, with the food camera on, opens the search page from its search button
        val home = home()
        home.tapMoreRow("Navigation_meals")
        // The food camera button must be showing, because this page opens with the camera on.
        assertTrue(home.findViewById<View>(R.id.foodieButton).seen)
        home.findViewById<View>(R.id.searchManuallyButton).tap()
        // The search button starts ReportMealActivity, and its captured intent is used to build
        // the page itself.
        val page = Robolectric.buildActivity(ReportMealActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        frames()
        // before a search: neither the empty state nor Next shows, and the field spans its row
        assertFalse(page.findViewById<View>(R.id.emptyView).seen || page.findViewById<View>(R.id.saveButton).seen)
        val field = page.findViewById<EditText>(R.id.etSearch)
        // The empty search field is expected to span the full window width before any text is
        // typed.
        assertEquals(page.window.decorView.width, field.width)
        val search = page.findViewById<View>(R.id.searchButton)
        // Tops are recorded now so that showing the clear button can be checked not to shift the
        // field or the search button.
        val tops = listOf(field.top, search.top)
        // typed text shows the clear button at the end of the field's row, which stays in place; clear empties it
        field.setText("oat")
        frames()
        val clear = page.findViewById<View>(R.id.cancelButton)
        // The clear button must sit to the right of the field and end at the window's right edge,
        // inside the field's vertical bounds.
        assertTrue(clear.seen && clear.left >= field.right && clear.right == page.window.decorView.width)
        assertTrue(clear.top >= field.top && clear.bottom <= field.bottom)
        assertEquals(tops, listOf(field.top, search.top))
        clear.tap()
        // Clearing must both empty the text and hide the clear button again.
        assertTrue(field.text.isEmpty() && !clear.isShown)
        // The IME search action is what starts the search; typing alone does not.
        field.apply { setText("oat"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

        val results = page.findViewById<RecyclerView>(R.id.searchResultsRV)
        await("the foods found") { frames(200); results.rows.size == 2 }
        // Rows are expected in the order the service listed the foods.
        assertEquals(listOf("Oatmeal", "Oat bran"), results.rows.map { it.findViewById<TextView>(R.id.foodNameLabel).text.toString() })
        // Tapping the add button on the second row must add Oat bran, not the first food.
        results.rows[1].findViewById<View>(R.id.addButton).tap()
        val added = page.findViewById<RecyclerView>(R.id.addedItemsRV)
        await("the food added") { frames(200); added.rows.size == 1 }
        assertEquals("Oat bran", added.rows.single().findViewById<TextView>(R.id.foodNameLabel).text.toString())
        // Next (saveButton) appears only once at least one food has been added.
        assertTrue(page.findViewById<View>(R.id.saveButton).seen)

        // a found food's own page: its Save, below the nutrition facts, is scrolled to and tapped
        results.rows[0].tap()
        // Tapping a row body, rather than its add button, opens the food's detail page, which is
        // recognised by its saveEditButton.
        await("the food's page") { frames(200); page.findViewById<View>(R.id.saveEditButton) != null }
        val save = page.findViewById<View>(R.id.saveEditButton)
        // The request scrolls the enclosing views so the Save button, below the nutrition facts,
        // comes on screen; touchMiddle then touches its centre.
        save.requestRectangleOnScreen(Rect(0, 0, save.width, save.height), true)
        save.touchMiddle()
        // The added list is looked up again with safe calls, since the page's views change while
        // the detail page closes; two rows means Oatmeal joined Oat bran.
        await("the food added") { frames(200); page.findViewById<RecyclerView>(R.id.addedItemsRV)?.rows?.size == 2 }
    }

    /** Logs in, opens the search page from the meals page and finds the one food that the service holds. */
    private fun oatmealFound(): ActivityController<ReportMealActivity> {
        useBackend()
        logIn()
        useNutritionService(nxFood("Oatmeal", 150, 27, 5, 3))
        val home = home()
        home.tapMoreRow("Navigation_meals")
        home.findViewById<View>(R.id.searchManuallyButton).tap()
        val page = Robolectric.buildActivity(ReportMealActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        frames()
        page.get().findViewById<EditText>(R.id.etSearch).apply { setText("oat"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        await("the food found") { frames(200); page.get().findViewById<RecyclerView>(R.id.searchResultsRV).rows.size == 1 }
        return page
    }

    @Test
    fun aFoundFoodWhoseDetailsFailToLoadShowsTheErrorAndOpensWhenTappedAgain() {
        val page = oatmealFound().get()
        val results = page.findViewById<RecyclerView>(R.id.searchResultsRV)

        // the service fails the food's details: the error shows, and its OK leaves the row ready again
        val oatmeal = nutritionFoods().removeAt(0)
        results.rows[0].tap()
        await("the error") { frames(200); ShadowDialog.getLatestDialog()?.isShowing == true }
        val error = ShadowDialog.getLatestDialog()
        assertEquals(Dictionary.get("General_error_title"), error.findViewById<TextView>(R.id.dialog_title).text.toString())
        error.findViewById<View>(R.id.primaryButton).tap()
        // After the error's OK, the row's add button shows again, meaning the row was left usable.
        assertTrue(results.rows[0].findViewById<View>(R.id.addButton).seen)

        // tapped again once the service answers: the food's page opens
        nutritionFoods().add(oatmeal)
        results.rows[0].tap()
        await("the food's page") { frames(200); page.findViewById<View>(R.id.saveEditButton) != null }
    }

    @Test
    fun theServingUnitPickerOfAFoundFoodClosesAfterARotation() {
        val page = oatmealFound()
        page.get().findViewById<RecyclerView>(R.id.searchResultsRV).rows[0].tap()
        await("the food's page") { frames(200); page.get().findViewById<View>(R.id.saveEditButton) != null }
        page.get().findViewById<View>(R.id.servingUnitPicker).tap()
        // Exactly one picker sheet must be open before the rotation.
        assertEquals(1, page.get().supportFragmentManager.allFragments.filterIsInstance<EvvolorPickerBottomSheet>().size)
        // Recreating the activity through the controller acts as the rotation; the picker must not
        // be restored with it.
        page.recreate()
        frames()
        assertTrue(page.get().supportFragmentManager.allFragments.none { it is EvvolorPickerBottomSheet })
    }

    @Test
    fun foodsAreFoundWithTheirDetailsAndTheRecommendedAndLocalItemsRead() {
        useBackend()
        logIn()
        useNutritionService(nxFood("Oatmeal", 150, 27, 5, 3), nxFood("Oat bar", 190, 29, 4, 7, itemId = "b1"))
        // The repository is used directly here, without any screen.
        val repository = NutritionRepository.getImplementation()

        val found = suspended { repository.search("oat") }.data!!
        // Only the item built with an itemId is reported as branded.
        assertEquals(listOf("Oatmeal" to false, "Oat bar" to true), found.map { it.foodName to it.isBranded })
        // the branded item's details, then the common food's nutrients: the base serving (a cup) comes first
        assertEquals(190f, suspended { repository.getFood(found[1]) }.data!!.serving!!.calories)
        val oatmeal = suspended { repository.getFood(found[0]) }.data!!
        assertEquals(listOf("cup", "g"), oatmeal.servings!!.serving.map { it.measurementDescription })
        // The gram serving's 1.5 is one hundredth of the 150 passed for oatmeal.
        assertEquals(1.5f, oatmeal.servings!!.serving[1].calories)

        // nothing found: an empty list, which the search page shows as its empty state
        val none = suspended { repository.search("zzz") }
        // An unmatched query is a success with an empty list, not an error.
        assertTrue(none.status == Status.SUCCESS && none.data!!.isEmpty())

        // The held recommendations are keyed by "2", matching the argument to
        // fetchRecommendedMeals below.
        nutritionHeld("recommended").put("2", JSONArray().put(JSONObject().put("food_id", "r1").put("food_name", "Banana")))
        // This call is not suspended, so the test waits until the items have been read.
        repository.fetchRecommendedMeals(2)
        await("the recommended items") { repository.getRecommendedItems().isNotEmpty() }
        assertEquals("Banana", repository.getRecommendedItems().single().foodName)

        // the backend's own branded items (the localized search)
        nutritionHeld("items").put("l7", JSONObject().put("food_id", "l7").put("food_name", "Hummus")
            .put("servings", JSONObject().put("serving", JSONArray().put(JSONObject().put("serving_id", 1).put("calories", 70)))))
        val hummus = suspended { LocalizedNutritionRepositoryImpl().getFood(SearchableFoodItem("Hummus", brandName = "Local", foodId = "l7")) }.data!!
        assertEquals(70f, hummus.serving!!.calories)
    }
}
