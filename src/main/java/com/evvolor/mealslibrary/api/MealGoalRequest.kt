/*
 * Groups ApiRequest subclasses for the meal goal endpoints. Each one builds a JSON body with the
 * current user's access token and posts it through BaseApi using createRequestBody. Set and
 * SetSnooze also put their constructor argument into the body. Only Get overrides handle: it
 * parses the returned goal with Gson and writes it to the local MealsDatabase on an io thread.
 */
package com.evvolor.mealslibrary.api

import com.google.gson.Gson
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealGoal
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.Call

object MealGoalRequest {

    /**
     * A meal request for API calls related to meal goal.
     */
    class Get : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            // The token is read when the call is built, so the body carries whatever token the
            // user has at that moment.
            json.put("access_token", UserEvvolor.getInstance().token)
            return ApiManager.getInstance().get(BaseApi::class.java)
                    .post("user/meals/get-user-goal", createRequestBody(json))
        }

        override fun handle(response: JSONObject) {

            // If the response has no user_meal_goal object, nothing is parsed or stored.
            response.optJSONObject("user_meal_goal")?.let { respond ->
                var entity = Gson().fromJson<MealGoal>(respond.toString(), MealGoal::class.java)
                // The lookup and insert run in a Completable on Schedulers.io, off the calling
                // thread. handle returns before the write finishes.
                Completable.fromAction {
                    // When a stored goal has the same destination date, its id is copied into the
                    // parsed entity so the insert reuses that row's id. For example, a stored goal
                    // with id 5 for that date makes the entity carry id 5.
                    entity.destinationGoalDate?.let {
                        MealsDatabase.getInstance().mealsGoalsDao.getIdByDestination(it)?.let {
                            entity = entity.copy(id = it)
                        }
                    }
                    MealsDatabase.getInstance().mealsGoalsDao.insertMealGoal(entity)
                }.subscribeOn(Schedulers.io()).subscribe()
            }
        }

    }

    /**
     * A meal request for API calls related to meal goal.
     */
    class GetAllPossible : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            json.put("access_token", UserEvvolor.getInstance().token)
            // This request uses a GET on app/meals_goals and sends no body, unlike the other
            // requests here.
            return ApiManager.getInstance().get(BaseApi::class.java).get("app/meals_goals")
        }
    }

    /**
     * A meal request for API calls related to meal goal.
     */
    class GetHistory : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            json.put("access_token", UserEvvolor.getInstance().token)
            return ApiManager.getInstance().get(BaseApi::class.java)
                    .post("user/meals/get-user-goal-history", createRequestBody(json))
        }
    }

    /**
     * A meal request for API calls related to meal goal.
     */
    class GetSnooze : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            json.put("access_token", UserEvvolor.getInstance().token)
            return ApiManager.getInstance().get(BaseApi::class.java)
                    .post("user/meals/get-snooze-date", createRequestBody(json))
        }

    }

    /**
     * A meal request for API calls related to meal goal.
     */
    class Set(private val mealGoal: String) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            json.put("access_token", UserEvvolor.getInstance().token)
            // The goal id is sent as the string given to the constructor.
            json.put("meal_goal_id", mealGoal)
            return ApiManager.getInstance().get(BaseApi::class.java)
                    .post("user/meals/set-user-goal", createRequestBody(json))
        }
    }

    /**
     * A meal request for API calls related to meal goal.
     */
    class SetSnooze(private val snoozeDate: String?) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            json.put("access_token", UserEvvolor.getInstance().token)
            // snoozeDate may be null. With org.json, putting a null value removes the key, so the
            // body then carries only the access token.
            json.put("snooze_target_date", snoozeDate)
            return ApiManager.getInstance().get(BaseApi::class.java)
                    .post("user/meals/set-snooze-date", createRequestBody(json))
        }
    }
}
