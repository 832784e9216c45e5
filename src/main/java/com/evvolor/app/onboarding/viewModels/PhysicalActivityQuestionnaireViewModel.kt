/*
 * Builds and sends the physical activity questionnaire from choices that earlier onboarding
 * screens stored in shared preferences as JSON arrays, each under "selected:" plus a fragment's
 * simple class name. sendDataToServer reads the activity level, the places and the preferred
 * activities, adds the entries of AddedCustomActivities, and enqueues one request behind a
 * RenewTokenCallback. handleResponse then keeps the server's reply string under
 * "PA_SWISH_OPTIONS".
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.api.request.onboarding.PhysicalActivityQuestionnaireRequest
import com.evvolor.app.domains.activity.AddedCustomActivities
import com.evvolor.app.onboarding.fragments.OBActivityLevelListFragment
import com.evvolor.app.onboarding.fragments.OBManualActivitySelectFragment
import com.evvolor.app.onboarding.fragments.OBWhereActivityListFragment
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.GreaterThenOr

@Suppress("UNCHECKED_CAST")
class PhysicalActivityQuestionnaireViewModel : BaseRegistrationViewModel() {
    //region Companion
    companion object {
    }

    //region Override methods
    override fun sendDataToServer(): LiveData<Resource<String>> {
        val liveDataResult = MutableLiveData<Resource<String>>()
        // Only the first stored id counts. A missing key, malformed JSON, an empty array or a null
        // first element all give -1, so "[3,5]" gives 3 and "[]" gives -1.
        val activityLevel = Core
            .getInstance().sharedPreferences
            .getString("selected:" + OBActivityLevelListFragment::class.java.simpleName, null)
            ?.let {
                try {
                    Gson().fromJson(it, Array<Int?>::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
            }
            ?.firstOrNull()
            ?: -1

        // Only sent when at least one place has a valid (non-negative) id
        val placesWhereDoActivityList = (Core
            .getInstance().sharedPreferences
            .getString("selected:" + OBWhereActivityListFragment::class.java.simpleName, null)
            ?.let {
                try {
                    // Gson parses untyped JSON numbers as Double, which is why the code below
                    // casts to Number. "[2,-1]" becomes [2, -1] after mapping, and the -1 is kept.
                    Gson().fromJson(it, ArrayList::class.java)
                } catch (e: JsonSyntaxException) {
                    arrayListOf(-1)
                }
            }
            ?: arrayListOf(-1))
            .let { list ->
                if (list.any { (it as Number).toInt() >= 0 }) {
                    list.map { (it as Number).toInt() }
                } else {
                    null
                }
            }

        // The elements stay as Gson parsed them and are not mapped to Int. A missing or malformed
        // value gives an empty list, and the unchecked cast is what the class-level suppression
        // covers.
        val prefferedActivitiesList = (Core
            .getInstance().sharedPreferences
            .getString("selected:" + OBManualActivitySelectFragment::class.java.simpleName, null)
            ?.let {
                try {
                    Gson().fromJson(it, ArrayList::class.java)
                } catch (e: JsonSyntaxException) {
                    arrayListOf<Int>()
                }
            }
            ?: arrayListOf<Int>()) as ArrayList<Any>

        val selectedPrefferedActivitiesList = ArrayList<String>().apply {
            AddedCustomActivities.forEach {
                add(it)
            }
        }

        // steps comes from activityLevel, whose -1 fallback marks that no level was read.
        val steps = GreaterThenOr(activityLevel, -1)?.toInt()

        val physicalActivityQuestionnaireRequest = PhysicalActivityQuestionnaireRequest(
            steps, placesWhereDoActivityList, prefferedActivitiesList, selectedPrefferedActivitiesList
        )
        physicalActivityQuestionnaireRequest.enqueue(RenewTokenCallback(SendDataCallbackWithResult(liveDataResult), physicalActivityQuestionnaireRequest))

        // This is the same instance handed to the callback above, so observers see whatever the
        // callback posts.
        return liveDataResult
    }

    override fun handleResponse(s: String?) {
        // super runs first. A null reply leaves any earlier stored options untouched, and commit
        // writes synchronously.
        super.handleResponse(s)
        s?.let {
            Core
                .getInstance().sharedPreferences
                .edit()
                .putString("PA_SWISH_OPTIONS", it)
                .commit()
        }

    }

    //endregion
}
