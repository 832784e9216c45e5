/*
 * Fetches meals and meal goals from the server into the local meals database, stores remotely
 * pushed meal settings in shared preferences, and reports each fetch's outcome through a
 * `LiveData` of `Resource<String>`. Constructing `MealFeatures` registers four open-feature
 * listeners that turn payload data into preference values, plus two login listeners that start the
 * meal-history and goal-history fetches. The goal fetches form a fallback chain that shares one
 * `LiveData`: `getMealGoalHistory` falls back to `getMealGoal`, which falls back to
 * `getSnoozeDate`. The last step, on failure, stores a snooze date four weeks ahead and still
 * posts success. Database writes run on the RxJava io scheduler, and results are set on the main
 * thread.
 */
package com.evvolor.app.features

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.data.nutrition.repo.goal.MealGoalRepositoryImpl
import com.evvolor.app.domain.nutrition.feature.NutritionBrandedSearchFeature
import com.evvolor.app.domain.nutrition.feature.NutritionFactsWheelFeature
import com.evvolor.app.domains.meals.viewmodel.MealSearchViewModel
import com.evvolor.app.presentation.nutrition.model.goal.AllMealGoals
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.api.MealGoalRequest
import com.evvolor.mealslibrary.api.MealRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import org.json.JSONObject

import retrofit2.Call

class MealFeatures {
    companion object {
        /**
         * Only `MEAL_GOAL_DISABLED` is recognised, and it is true when the app type is `novocare`;
         * any other key returns `defaultValue`, so `getSubFeature("X", true)` returns true.
         */
        fun getSubFeature(key: String, defaultValue: Boolean = false): Boolean {
            return when (key) {
                "MEAL_GOAL_DISABLED" -> AppUtils.isAppType(
                        "novocare"
                )
                else -> defaultValue
            }
        }


        /**
         * Reads the flag that the `MEALS_TRACKING_2_0` handler writes into the same `Core`
         * preferences; it is false until such a payload has been stored.
         */
        fun isHidingCalories(): Boolean {
            return Core.getInstance().sharedPreferences.getBoolean("hide_calories", false)
        }


        /**
         * Last step of the goal fallback chain: it asks the server for the snooze target date and
         * stores it through `MealGoalRepositoryImpl`. A missing body, a missing key or any storage
         * error ends in `failure`, which substitutes a computed date.
         */
        fun getSnoozeDate(liveDataMeals: MediatorLiveData<Resource<String>>) {
            MealGoalRequest.GetSnooze().enqueue(object : GeneralCallback<JSONObject>() {
                override fun onResponse(jsonObject: JSONObject?) {


                    jsonObject?.let { json ->
                        val snoozeDate = json.opt("snooze_target_date")
                        // When the value exists but is not a `String` (including JSON null), the
                        // inner `let` yields null, so this outer lambda yields null and the elvis
                        // branch reports failure. A string yields the non-null `subscribe` result,
                        // so the elvis branch is skipped.
                        snoozeDate?.let {
                            (it as? String)?.let { s ->
                                Logger.d("MealFeatures", "Retrieved snooze date $s")
                                // The repository write runs on an io thread, and the result is
                                // observed on the main thread because assigning `LiveData.value`
                                // is only allowed there.
                                Completable.fromAction {
                                    MealGoalRepositoryImpl.updateSnoozeDate(s)
                                }
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            Logger.d("Get Snooze", "User Meals success-Snoozed")
                                            liveDataMeals.value = Resource.success("MealGoal")
                                        }, {
                                            // A storage error reuses the fallback path, so the
                                            // four-week date overwrites whatever this write
                                            // attempted.
                                            failure(it.toString())
                                        })

                            }
                        } ?: run { failure("Meal goal null") }

                    } ?: run { failure("Meal goal null") }


                }

                // Every failure route ends here, so callers of the chain always receive a success
                // value, never an error. The fallback write is fire-and-forget with no observer,
                // and the `LiveData` is set before that write completes.
                override fun failure(s: String?) {
                    Logger.d("MealFeatures", (s ?: "failure") + " hasFailed")
                    val cal = Calendar.getInstance()
                    // Adds four weeks to the current moment, so a failure on day 1 of a month
                    // yields a snooze date on day 29.
                    cal.add(Calendar.WEEK_OF_YEAR, 4)
                    val snooze = Utils.convertDateToServerString(cal.time)
                    Completable.fromAction {
                        MealGoalRepositoryImpl.updateSnoozeDate(snooze)
                    }
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    liveDataMeals.value = Resource.success("Updated Snooze")
                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    failure(t.message)
                }

                override fun onNullResponse() {
                    failure("onNullResponse")
                }


            })

        }

        /**
         * Fetches the user's current goal from `user_meal_goal`, maps it with Gson to a `MealGoal`
         * and inserts it into the goals table. It posts `MealGoal` on success; every failure
         * continues to `getSnoozeDate` with the same `LiveData`.
         */
        fun getMealGoal(liveDataMeals: MediatorLiveData<Resource<String>>) {
            MealGoalRequest.Get().enqueue(object : GeneralCallback<JSONObject>() {
                override fun onResponse(jsonObject: JSONObject?) {

                    val obj = jsonObject?.get("user_meal_goal")
                    val mealResult = if (jsonObject != null && obj != null) Gson().fromJson(obj.toString(), MealGoal::class.java) else null

                    mealResult?.let {
                        Completable.fromAction {
                            MealsDatabase.getInstance().mealsGoalsDao.insertMealGoal(it)
                        }

                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    Logger.d("MealGoal", "User Meals success")
                                    liveDataMeals.value = Resource.success("MealGoal")
                                }, {
                                    failure(it.toString())
                                })
                    } ?: run { failure("Meal goal null") }

                }

                override fun failure(s: String?) {
                    Logger.d("MealFeatures", (s ?: "failure") + " hasFailed")
                    // Passing the caller's `LiveData` on means the observer of the first call in
                    // the chain sees whichever step finally sets a value.
                    getSnoozeDate(liveDataMeals)
                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    failure(t.message)
                }

                override fun onNullResponse() {
                    failure("onNullResponse")
                }


            })
        }

        /**
         * Returns the `LiveData` at once, and it is filled in later by the callback or by the
         * fallbacks. The server's goal history is parsed into a list, reversed and inserted into
         * the goals table in one call.
         */
        fun getMealGoalHistory(): LiveData<Resource<String>> {
            val liveDataMeals = MediatorLiveData<Resource<String>>()

            MealGoalRequest.GetHistory().enqueue(object : GeneralCallback<JSONObject>() {
                override fun onResponse(jsonObject: JSONObject?) {

                    val obj = jsonObject?.getJSONArray("meal_goals_history")
                    var mealResult = if (jsonObject != null && obj != null) Gson().fromJson(obj.toString(), Array<MealGoal>::class.java).toList() else null
                    mealResult?.let { mealGoals ->
                        mealGoals.size.GreaterThenZeroOr()?.let { size ->
                            mealResult = mealResult?.reversed()
                            Completable.fromAction {
                                // The `!!` relies on `mealResult` having just been reassigned from
                                // a non-null list.
                                MealsDatabase.getInstance().mealsGoalsDao.insertMealGoals(mealResult!!)
                            }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        Logger.d("MealGoals", "User Meal goals success")
                                        liveDataMeals.value = Resource.success("MealGoal")
                                    }, {
                                        failure(it.toString())
                                    })


                        }
                    } ?: run { failure("Meal goals null") }


                }

                // Falls back to fetching only the current goal, which itself can fall back to the
                // snooze date, all reporting into the `liveDataMeals` returned above.
                override fun failure(s: String?) {
                    Logger.d("getMealGoalHistory", (s ?: "failure") + " hasFailed")
                    getMealGoal(liveDataMeals)
                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    failure(t.message)
                }

                override fun onNullResponse() {
                    failure("onNullResponse")
                }


            })
            return liveDataMeals
        }


        /**
         * Loads every selectable goal into `AllMealGoals` without touching the database or any
         * `LiveData`. A failure is only logged, so callers get no signal either way. It is
         * triggered by the `MEALS_TRACKING_2_0` handler when goal history is enabled.
         */
        fun getAllMealGoals() {
            MealGoalRequest.GetAllPossible().enqueue(object : GeneralCallback<JSONObject>() {
                override fun onResponse(jsonObject: JSONObject?) {

                    val obj = jsonObject?.get("meal_goals")
                    val mealResult = if (jsonObject != null && obj != null) {
                        // The anonymous `TypeToken` subclass keeps the generic `List<MealGoal>`
                        // type, which erasure would otherwise hide from Gson.
                        val type = object : TypeToken<List<MealGoal>>() {}.type
                        Gson().fromJson<List<MealGoal>>(obj.toString(), type)
                    } else null
                    mealResult?.let {
                        AllMealGoals.addAll(it)
                    } ?: run {
                        failure("Meal goals null")
                    }

                }

                override fun failure(s: String?) {
                    Logger.d("getAllMealGoals", (s ?: "failure") + " hasFailed")

                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    failure(t.message)
                }

                override fun onNullResponse() {
                    failure("onNullResponse")
                }


            })

        }

        /**
         * Reads `hide_portion_size` from the preferences returned by `getEvvolorPreferences()`,
         * defaulting to showing details.
         */
        fun shouldHideMealDetails(): Boolean {
            return getEvvolorPreferences().getBoolean("hide_portion_size", false)
        }

        /**
         * Reads the `MEAL_MATE` flag, false when absent; no code in this class writes that key.
         */
        fun isMealMateEnabled(): Boolean {
            return getEvvolorPreferences().getBoolean("MEAL_MATE", false)
        }


    }

    /**
     * Each construction registers the open-feature and login listeners below with the shared
     * managers.
     */
    init {
        // touch the nutrition feature objects so they are initialized
        NutritionFactsWheelFeature()
        FoodieFeature
        NutritionBrandedSearchFeature.isFeatureAvailable()

        OpenFeaturesManager.getInstance().addOpenFeatureListener(
                object : OpenFeaturesManager.OpenFeatureCallback {
                    override fun getKey(): String =
                        "MEAL_LEADERBOARD"

                    override fun handle(jsonObject: JSONObject) {
                        // A payload without a `data` object writes nothing.
                        jsonObject.optJSONObject("data")?.let {
                            Core.getInstance().sharedPreferences.edit {

                                // `meals_leaderboard`, `meals_count_to_get_bonus` and `score` use
                                // the throwing `get` variants. If any is missing, the block exits
                                // before the editor is applied and no value is stored. Individual
                                // score fields fall back to 0 through `optInt`.
                                val leaderboard = it.getJSONObject("meals_leaderboard")
                                val mealsForBonus = leaderboard.getInt("meals_count_to_get_bonus")
                                val score = leaderboard.getJSONObject("score")
                                putInt("meals_count_to_get_bonus", mealsForBonus)
                                putInt("meals_leaderboard_score_historic", score.optInt("historic"))
                                putInt("meals_leaderboard_score_historic_enhanced", score.optInt("historic_enhanced"))
                                putInt("meals_leaderboard_score_today", score.optInt("today"))
                                putInt("meals_leaderboard_score_today_enhanced", score.optInt("today_enhanced"))
                                putInt("meals_leaderboard_score_today_bonus", score.optInt("today_bonus"))


                            }
                        }
                    }
                }
        )
        OpenFeaturesManager.getInstance().addOpenFeatureListener(
                object : OpenFeaturesManager.OpenFeatureCallback {
                    override fun getKey(): String =
                        "MEALS_TRACKING_2_0"

                    override fun handle(obj: JSONObject) {
                        obj.optJSONObject("data")?.let {
                            // `commit = true` writes synchronously, so the flags are persisted by
                            // the time `handle` returns rather than later in the background.
                            Core.getInstance().sharedPreferences.edit(commit = true) {


                                putBoolean("hide_calories", it.optBoolean("hide_calories", false))
                                putBoolean("hide_portion_size", it.optBoolean("hide_portion_size", false))
                                // When the payload omits the key, the app resource
                                // `default_meal_goal_history` supplies the value instead of false.
                                val historyEnabled = it.optBoolean("meals_goals_history_enabled", com.evvolor.core.Core.getInstance().context.resources.getBoolean(R.bool.default_meal_goal_history))
                                if (historyEnabled) {
                                    // Starts the asynchronous all-goals fetch whenever history is
                                    // enabled, whether or not it was enabled before.
                                    getAllMealGoals()
                                }
                                putBoolean("meals_goals_history_enabled", historyEnabled)
                                putBoolean("daily_reporting_graph_enabled", it.optBoolean("daily_reporting_graph_enabled", false))
                                // whether the threshold must be matched exactly or acts as a minimum
                                putBoolean("daily_reporting_graph_threshold_equals_only", it.optBoolean("daily_reporting_graph_threshold_equals_only", false))

                                // Missing numeric settings are stored as 0, not left unset.
                                putInt("daily_reporting_graph_threshold", it.optInt("daily_reporting_graph_threshold", 0))
                                putInt("recommended_meals_check_interval_days", it.optInt("recommended_meals_check_interval_days", 0))
                                putInt("recent_search_count", it.optInt("recent_search_count", 0))
                                putInt("recommended_meals_type_id", it.optInt("recommended_meals_type_id", 0))
                                // The same key names both the payload field and the stored
                                // preference, so `NutritionBrandedSearchFeature` can read it back
                                // under its own key.
                                putBoolean(
                                        NutritionBrandedSearchFeature.remoteFeatureKey,
                                        it.optBoolean(NutritionBrandedSearchFeature.remoteFeatureKey, false)
                                )
                            }
                        }
                    }
                }
        )

        OpenFeaturesManager.getInstance().addOpenFeatureListener(
                object : OpenFeaturesManager.OpenFeatureCallback {
                    override fun getKey(): String = "MEALS_ENHANCEMENTS"

                    // The payload is ignored; registering the key is the only effect.
                    override fun handle(obj: JSONObject) {
                        // nothing to do
                    }
                }
        )
        OpenFeaturesManager.getInstance().addOpenFeatureListener(
                object : OpenFeaturesManager.OpenFeatureCallback {
                    override fun getKey(): String =
                        "MEAL_MATE"

                    // The payload is ignored, and a new view model is created on each event only
                    // to refresh the cravings list.
                    override fun handle(jsonObject: JSONObject) {
                        val viewModel = MealSearchViewModel()
                        // make sure cravings list is updated if the feature is available
                        viewModel.getCravingsList()
                    }
                })

        // The login managers receive the `LiveData` from each fetch, so they can observe when meal
        // history and goal history finish after login.
        LoginListenersManager.getInstance().addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback("meals_history") {
            override fun handle(o: Any?): LiveData<Resource<String>> {
                return getMealHistory()
            }
        })
        LoginListenersManager.getInstance().addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback("meals_goal") {
            override fun handle(o: Any?): LiveData<Resource<String>> {
                return getMealGoalHistory()
            }
        })
    }

    /**
     * Fetches the user's meals, maps the `meals` array to `Meal` objects and inserts them, posting
     * `MealHistory` on success. Unlike the goal chain, it has no fallback, and errors come back as
     * `Resource.error`.
     */
    fun getMealHistory(): LiveData<Resource<String>> {
        val data = MediatorLiveData<Resource<String>>()


        MealRequest.Get().enqueue(object : GeneralCallback<JSONObject>() {
            override fun onResponse(jsonObject: JSONObject?) {
                // Parsing runs inside the `Completable`, so both Gson and the insert happen on an
                // io thread, and a parse exception reaches the error branch. A body without
                // `meals` still completes and reports success with nothing stored.
                Completable.fromAction {
                    if (jsonObject != null && jsonObject.has("meals")) {
                        val obj = jsonObject["meals"]
                        val meals = Gson().fromJson(obj.toString(), Array<Meal>::class.java).toList()
                        MealsDatabase.getInstance().mealsDao.insertMeals(meals)
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Logger.d("MealFeatures", "User Meals success")
                            data.value = Resource.success("MealHistory")
                        }, {
                            failure(it.toString())
                        })
            }

            override fun failure(s: String?) {
                // A null message becomes an empty string, so `Resource.error` always receives a
                // non-null message, with `MealHistory` as the data.
                data.value = Resource.error(s ?: "", "MealHistory")
            }

            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                failure(t.message)
            }

            override fun onNullResponse() {
                failure("onNullResponse")
            }


        })


        return data

    }

}
