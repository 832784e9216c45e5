package com.evvolor.mealslibrary.api

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.ArrayResult
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.sharedpref.AbsObscuredSharedPreferences
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

object MealRequest {

    /**
     * A method which return a list of all meals that are not synchronized with the server.
     */
    private fun getNotSyncMealEntities(): ArrayList<Meal> = MealsDatabase.getInstance().mealsDao.getNotSyncMeals() as ArrayList<Meal>

    /**
     * A meal request for API calls related to fetching meals.
     */
    class Get : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val item = UserEvvolor.getInstance()
            val json = JSONObject()
            json.put("access_token", item.token)
            return ApiManager.getInstance().get(MealApi::class.java)
                    .getMeal(createRequestBody(json))
        }
    }


    /**
     * A meal request for API calls related to sending meals.
     */
    @WorkerThread
    class Store : ApiRequest<ArrayResult<Meal>>() {
        // Meals which will be sent to the server; used once by the next call.
        @Transient
        private var entities: ArrayList<Meal>? = null


        override fun getCall(): Call<ArrayResult<Meal>> {

            // Use a cached list of meals once or fetch the not synchronized ones from the database
            var entities = this.entities
            // The cached list is used for one call only. Clearing it makes the next getCall, a
            // retry for example, read the unsynced meals from the database again.
            if (entities != null) {
                this.entities = null
            } else {
                entities = getNotSyncMealEntities()
            }

            // Decrypt location data before sending to server
            val obscuredSharedPreferences = Core.getInstance().obscuredSharedPreferences as AbsObscuredSharedPreferences
            // This changes the Meal objects in place, so their decrypted coordinates are set
            // before Gson serializes them below.
            for (meal in entities) {
                if (!TextUtils.isEmpty(meal.encryptLatitude) && !TextUtils.isEmpty(meal.encryptLongitude)) {
                    meal.latitude = obscuredSharedPreferences.decrypt(meal.encryptLatitude).toDouble()
                    meal.longitude = obscuredSharedPreferences.decrypt(meal.encryptLongitude).toDouble()
                }
            }

            val item = UserEvvolor.getInstance()
            val json = JSONObject()
            json.put("meals", JSONArray(Gson().toJson(entities)))
            json.put("access_token", item.token)
            return ApiManager.getInstance().get(MealApi::class.java)
                    .storeMeal(createRequestBody(json))
        }

        override fun handle(mealsResult: ArrayResult<Meal>) {
            // A null or empty error counts as success. The meals the server returns are written
            // back so local rows get their server ids.
            if (mealsResult.error.isNullOrEmpty()) {
                val meals = mealsResult.dataArray
                if (!meals.isNullOrEmpty()) {
                    Completable.fromAction {
                        MealsDatabase.getInstance().mealsDao.updateMealsServerIds(meals.toList())
                    }.subscribeOn(Schedulers.io()).subscribe()
                }
            } else {
                // Only the first error's code is logged.
                mealsResult.evvolorError?.let { errors ->
                    Logger.d("StoreMeals", "Error code: ${errors[0].code}")
                }
            }

        }
    }

    /**
     * A meal request for API calls related to deleting a meal.
     */
    class Delete(private val meal: Meal) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            // Find proper server id
            val id = if (meal.serverId != null) meal.serverId
            else meal.reportedAt?.let {
                MealsDatabase.getInstance().mealsDao.getMealByReportedAt(it).first().serverId
            }

            val json = JSONObject()
            json.put("server_id", id)
            json.put("access_token", UserEvvolor.getInstance().token)
            return ApiManager.getInstance().get(BaseApi::class.java)
                    .post("/meals_reporting/delete-meal", createRequestBody(json))
        }
    }
}
