/*
 * Runs the food camera path end to end. A photo taken on ReportMealActivity in foodie mode is
 * uploaded, the backend's held recognition answer is shown as a meal breakdown, and that meal is
 * edited and then logged. The setup gives the app an external media directory and grants every
 * permission in its manifest, so the camera page can open without prompts. The test reads the
 * activity's ReportMealViewModel to wait for the camera stage. It finally checks the logged meal's
 * calories against the total the breakdown showed.
 */
package com.evvolor.app.presentation.nutrition

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.mealsData
import backend.nutritionHeld
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.nutrition.adapter.meal.MealBreakdownAdapter
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.presentation.nutrition.view.meal.MealBreakdownFragment
import com.evvolor.app.presentation.nutrition.view.meal.ReportMealActivity
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.await
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.rows
import com.evvolor.scrollIntoView
import com.evvolor.tap
import com.evvolor.touchMiddle
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FoodieCameraTest {

    @Test
    fun aPhotoTakenOnTheCameraPageIsUploadedAndItsMealBrokenDown() {
        useBackend()
        logIn()
        val egg = JSONObject().put("ndb_no", "01123").put("name", "egg").put("weight", 50).put("calories", 70).put("protein", 6)
            .put("alt_measures", JSONArray().put(JSONObject().put("serving_weight", 50).put("measure", "large").put("qty", 1)))
        // Round-tripping the egg through its JSON text copies it, so changing the copy's fields
        // leaves the egg unchanged.
        val toast = JSONObject(egg.toString()).put("ndb_no", "18069").put("name", "toast").put("calories", 80)
        // The held photo answer is one plate with two ingredients, which the breakdown below must
        // show as a single row.
        nutritionHeld("photo").put("meal", JSONObject().put("data", JSONArray().put(JSONObject().put("itemName", "Breakfast plate").put("ingredients", JSONArray().put(egg).put(toast)))))
        // An external media directory gives the photo a place to be written.
        ShadowEnvironment.addExternalDir("media")
        val app = RuntimeEnvironment.getApplication()
        // the user granted what the app asks for, as the start command does
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)

        // the log-meal button's intent in foodie mode: the camera page, on the stand-in camera
        val intent = NutritionDomainFragment.createReportMealIntent(MealReportMode.Foodie, app)
        val activity = Robolectric.buildActivity(ReportMealActivity::class.java, intent).setup().get()
        // ViewModelProvider on the activity returns the same ViewModel instance the activity
        // holds, so its stage can be watched.
        val report = ViewModelProvider(activity)[ReportMealViewModel::class.java]
        // The main looper is advanced in 100 ms steps until the camera reports it is ready,
        // because capture is only tapped after that.
        await("the camera") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); report.getStage() == MealReportStage.CameraInitiated }
        activity.findViewById<ImageView>(R.id.captureButton).tap()

        // The breakdown counts only once its fragment has a view.
        await("the meal's breakdown") { activity.supportFragmentManager.fragments.any { it is MealBreakdownFragment && it.view != null } }
        // The upload must have been sent exactly once, as a JPEG file.
        assertTrue(Backend.received("/api/chat/submit-file").single().getString("file").endsWith(".jpeg"))
        val rows = activity.findViewById<RecyclerView>(R.id.rvFoodieMeal)
        await("the recognised plate") { frames(200); rows.rows.size == 1 }
        assertEquals("Breakfast plate", (rows.adapter as MealBreakdownAdapter).getItemName(0))
        // Only the part after the last comma is compared, which must read Today for a meal logged
        // now.
        assertEquals("Today", activity.findViewById<TextView>(R.id.mealDetailsText).text.toString().substringAfterLast(", "))
        // Edit opens the edit mode: the toast unchecked there and Save leave the plate without it
        activity.findViewById<TextView>(R.id.editLabel).apply { assertEquals(Dictionary.get("Edit_button"), text.toString()); scrollIntoView() }.touchMiddle()
        // Kept as a lambda so the ingredient rows are read again after each change.
        val ingredients = { rows.rows[0].findViewById<RecyclerView>(R.id.rvIngredients).rows }
        ingredients().first { it.findViewById<TextView>(R.id.title).text.toString() == "Toast" }.findViewById<View>(R.id.checkbox).apply { scrollIntoView() }.tap()
        activity.findViewById<TextView>(R.id.saveEditButton).apply { scrollIntoView() }.tap()
        // Unchecking Toast and saving must leave Egg as the only ingredient.
        assertEquals(listOf("Egg"), ingredients().map { it.findViewById<TextView>(R.id.title).text.toString() })
        // The displayed total is captured before logging so it can be compared with what was
        // stored.
        val total = rows.rows[0].findViewById<TextView>(R.id.calories).text.toString()
        activity.findViewById<TextView>(R.id.logButton).apply { assertEquals(Dictionary.get("Log_meal_button_new"), text.toString()) }.tap()
        // The backend's meal store for the user is polled until the meal arrives.
        await("the meal logged") { mealsData("ann@example.com").getJSONArray("meals").length() == 1 }
        val logged = mealsData("ann@example.com").getJSONArray("meals").getJSONObject(0).getJSONArray("food_items").let { f -> (0 until f.length()).map { f.getJSONObject(it).getJSONObject("serving").getDouble("calories") } }
        // The logged food items' calories are summed and formatted into the Meal_calories
        // template, which must equal the total the breakdown showed.
        assertEquals(Dictionary.get("Meal_calories").replace("[x]", with(AppUtils) { logged.sum().toFloat().formatNumber() }), total)
    }
}
