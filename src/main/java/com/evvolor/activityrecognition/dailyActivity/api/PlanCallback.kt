/*
 * Turns the plan endpoint's JSON response into stored week plans, or into an error for a
 * PlanListener. onResponse sends a null body to onError with the general error and false, sends a
 * body carrying "evvolor_error" to onError with the client error and true, and passes a body
 * without "error" to setPlanToUser. setPlanToUser parses the weeks, stores them, rebuilds week
 * items and saves a ProgramVersion on an IO thread. It then reports on the main thread.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import android.util.Log
import com.google.gson.Gson
import com.evvolor.activityrecognition.dailyActivity.model.ProgramVersion
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.activityrecognition.utils.UserActivityManager
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.GeneralResponseListener
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Every outcome of the request, whether parsed plan, error body or transport failure, ends in
 * exactly one call on mPlanListener.
 */
class PlanCallback(private val mPlanListener: PlanListener) : GeneralCallback<JSONObject>() {

    /**
     * A body with "error" but no "evvolor_error" is reported as a general error.
     */
    override fun onResponse(obj: JSONObject?) {
        if (obj == null) {
            mPlanListener.onError(ErrorResponseResource().responseGeneralError(), false)
        } else if (!obj.has("error")) {
            Logger.d("PlanCallback", "Setting plan to user")
            setPlanToUser(obj, mPlanListener)
        } else {
            if (obj.has("evvolor_error")) {
                mPlanListener.onError(ErrorResponseResource().responseToClient(obj), true)
                Log.i("Success Confirmation", "Confirmtion Refused")
            } else {
                mPlanListener.onError(ErrorResponseResource().responseGeneralError(), false)
            }
        }
    }

    /**
     * A transport failure gets the same general error and false flag as a null body, and the error
     * text is not passed on.
     */
    override fun failure(error: String) {
        mPlanListener.onError(ErrorResponseResource().responseGeneralError(), false)
    }

    /**
     * Adds onPlanChange to the general listener. It is called only after the new plan has been
     * fully stored.
     */
    interface PlanListener : GeneralResponseListener {
        fun onPlanChange()
    }

    companion object {
        /**
         * The listener is optional, so a plan can be stored with no one to notify. With a null
         * listener, both success and errors pass silently.
         */
        fun setPlanToUser(response: JSONObject, listener: PlanListener? = null) {
            Completable.fromAction {
                Logger.d("NewPlan", "setPlan()")
                // Any exception thrown inside fromAction, such as a parse failure, reaches the
                // error consumer below instead of the caller.
                val dataArray = Gson().fromJson(response.toString(), PlanResult::class.java).dataArray
                // The weeks plan is stored before createWeekItems runs, because the week items are
                // rebuilt from it.
                ActivityUtils.setWeeksPlan(dataArray)
                UserActivityManager.createWeekItems()
                // The program version is derived from the programs of the first two plan weeks
                val firstWeekProgram = dataArray[0].program
                // This needs at least two weeks in dataArray. With fewer, the index throws and the
                // listener gets onError with true.
                val secondWeekProgram = dataArray[1].program
                val version = ProgramVersion(secondWeekProgram, firstWeekProgram, secondWeekProgram == firstWeekProgram)
                ProgramVersion.setProgramVersion(version)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // This runs on the main thread, so the listener may touch the UI.
                    listener?.onPlanChange()
                },
                { error -> listener?.onError(Resource.error(error.toString(), error.toString()), true) }
            )
        }
    }
}
