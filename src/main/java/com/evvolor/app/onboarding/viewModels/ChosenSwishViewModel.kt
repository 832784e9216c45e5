/*
 * Fetches the user's meal goal from the server and, when the meals domain is active, caches the
 * returned goal in the local meals database. The result LiveData lives in the companion object, so
 * every instance and observer shares it and sees the latest reply.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.mealslibrary.api.MealGoalRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealGoal
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class ChosenSwishViewModel : BaseRegistrationViewModel() {

    companion object{
        val response = MutableLiveData<Resource<String>>()
    }

    fun getMealsSwish(){
        val request = MealGoalRequest.Get()
        // Token renewal wraps the result callback, which posts into the shared response.
        request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(response),request))
    }

    override fun handleResponse(response: String?) {
        super.handleResponse(response)
        if(DomainOptions.isMeals()){
            response?.let {
                // The reply must be a JSON object holding "user_meal_goal"; org.json's get throws
                // when the key is absent.
                val mealGoalString = JSONObject(it).get("user_meal_goal").toString()
                val mealGoal = Gson().fromJson(mealGoalString, MealGoal::class.java)
                mealGoal?.let {
                    Completable.fromAction {
                        MealsDatabase.getInstance().mealsGoalsDao.insertMealGoal(it)
                    }.subscribeOn(Schedulers.io())
                        .subscribe()
                }
            }
        }
    }
}
