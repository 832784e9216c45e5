/*
 * Collects the meals questionnaire answers saved by four onboarding screens, sends them to the
 * server in one request, and then keeps the server's raw reply in preferences. It reads
 * preferences through Core rather than the base class helpers, using the same "selected:<screen
 * name>" JSON keys. Each call to sendDataToServer returns a new LiveData that the request's
 * callback fills.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.api.request.onboarding.MealQuestionaireRequest
import com.evvolor.app.onboarding.fragments.OBChallengesListFragment
import com.evvolor.app.onboarding.fragments.OBMealsFocusListFragment
import com.evvolor.app.onboarding.fragments.OBMealsPlacesListFragment
import com.evvolor.app.onboarding.fragments.OBRestrictionsListFragment
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.GreaterThenOr

class MealsQuestionnaireViewModel: BaseRegistrationViewModel() {

    companion object {}

    override fun sendDataToServer(): LiveData<Resource<String>> {

        val response = MutableLiveData<Resource<String>>()

        // Focus, challenge and place each take the first stored entry. They fall back to -1 when
        // the key is missing, the JSON is malformed or the array is empty.
        val focus = Core.getInstance().sharedPreferences.getString(
            "selected:${OBMealsFocusListFragment::class.java.simpleName}",null)?.let{
            try { Gson().fromJson(it, Array<Int>::class.java) } catch (e: JsonSyntaxException) { null }
        }?.firstOrNull() ?: -1

        val goal = Core.getInstance().sharedPreferences.getString(
            "selected:${OBChallengesListFragment::class.java.simpleName}",null)?.let{
            try { Gson().fromJson(it, Array<Int>::class.java) } catch (e: JsonSyntaxException) { null }
        }?.firstOrNull() ?: -1

        val place = Core.getInstance().sharedPreferences.getString(
            "selected:${OBMealsPlacesListFragment::class.java.simpleName}",null)?.let{
            try { Gson().fromJson(it, Array<Int>::class.java) } catch (e: JsonSyntaxException) { null }
        }?.firstOrNull() ?: -1

        // Restrictions are sent only if some entry is 0 or more, so [-1] becomes null while [-1,2]
        // is sent whole as an ArrayList.
        val restrictions = Core.getInstance().sharedPreferences.getString(
            "selected:${OBRestrictionsListFragment::class.java.simpleName}",null)?.let{
            try { Gson().fromJson(it, Array<Int>::class.java)?.toList() } catch (e: JsonSyntaxException) { null }
        }?.takeIf{it.any { int_choice -> int_choice >= 0 }}?.let{ ArrayList(it) }

        val request = MealQuestionaireRequest(
            focus = focus.GreaterThenOr(-1),
            challenge = goal.GreaterThenOr(-1),
            location = place.GreaterThenOr(-1),
            restrictions = restrictions
        )
        request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(response),request))
        return response

    }

    override fun handleResponse(response: String?) {
        super.handleResponse(response)
        response?.let {
            // commit writes synchronously, so the stored options are in place when this returns.
            Core.getInstance().sharedPreferences.edit().putString("MEALS_SWISH_OPTIONS",response).commit()
        }
    }
}
