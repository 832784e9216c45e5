package com.evvolor.mealslibrary

import backend.Backend
import backend.mealsData
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.api.ArrayResult
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.logIn
import com.evvolor.mealslibrary.api.MealRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.Serving
import com.evvolor.mealslibrary.models.Servings
import com.evvolor.useBackend
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MealsSyncTest {

    @Test
    fun mealsAreFetchedAndAReportedMealIsSetAndStoredWithItsServerId() {
        useBackend()
        logIn()
        // The food's serving carries 150 calories. The check below expects that value to survive
        // parsing and storage.
        val oats = JSONObject().put("food_id", "1").put("food_name", "Oats").put("serving", JSONObject().put("serving_id", 3).put("calories", 150))
        mealsData("ann@example.com").getJSONArray("meals").put(JSONObject().put("server_id", 7).put("date", "2024-05-01")
            .put("reported_at", "2024-05-01 08:00:00").put("food_items", JSONArray().put(oats)))
        val dao = MealsDatabase.getInstance().mealsDao

        // the app's meal history: fetched, then stored
        val answer = MealRequest.Get().execute().body()!!
        // Database calls run through background, away from the main thread.
        background { dao.insertMeals(Gson().fromJson(answer.getJSONArray("meals").toString(), Array<Meal>::class.java).toList()) }
        assertEquals(150f, background { dao.getMealByServerIdSync(7) }!!.foodItems.single().serving!!.calories)

        // reporting a meal: stored unsynced, set, then marked with the server's id
        val apple = Food("2", "Apple", servings = Servings(listOf(Serving(calories = 95f, szId = 1))))
        // synced = 0 makes this meal one of those waiting to be sent.
        background { dao.insertMeals(listOf(Meal(date = "2024-05-02", reportedAt = "2024-05-02 12:00:00", foodItems = listOf(apple), synced = 0))) }
        val request = MealRequest.Store()
        background {
            request.enqueue(object : GeneralCallback<ArrayResult<Meal>>() {
                // The response goes to the request's own handler, which writes the server's answer
                // back to the database.
                override fun onResponse(response: ArrayResult<Meal>) = request.handle(response)
                override fun failure(error: String?) {}
            })
        }
        // The meal is found by its report time, because it has no server id until the answer is
        // handled.
        await("the meal's server id") { background { dao.getMealByReportedAt("2024-05-02 12:00:00") }.single().synced == 1 }
        val sent = Backend.received("/meals_reporting/set-meals").single().getJSONArray("meals").getJSONObject(0)
        // The sent serving_id comes from the serving's szId of 1.
        assertEquals(1, sent.getJSONArray("food_items").getJSONObject(0).getJSONObject("serving").getInt("serving_id"))
        // The backend now holds the fetched meal plus the reported one.
        assertEquals(2, mealsData("ann@example.com").getJSONArray("meals").length())
    }
}
