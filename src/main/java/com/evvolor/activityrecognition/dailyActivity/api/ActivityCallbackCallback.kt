/*
 * Turns the server's reply to an activity sync into ActivityListener calls. A reply without
 * evvolor_error counts as success: user fields are written into the UserEvvolor singleton, context
 * fields drive the pd score and the plan-change report, and a stored ActivityRequestFailed flag is
 * cleared. Replies with evvolor_error, null bodies and transport failures all end in onError. The
 * error text comes from the code table when the server's numeric code maps to an entry.
 * onPlanChanged is reached only on the success path.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import android.util.Log

import com.evvolor.core.Core
import com.evvolor.core.SDKsLink
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class ActivityCallbackCallback(val mResponse1Callback: ActivityListener) : GeneralCallback<JSONObject>() {
    override fun onResponse(response: JSONObject?) {
        val userEvvolor = UserEvvolor.getInstance()
        // The code-7007 message is kept when the response is null or evvolor_error has no numeric
        // code.
        var tryError = Dictionary.get("Error_general_technical")?.replace("[Error_code]", "7007")?.replace("[app_name]", BuildConfigExt.APP_NAME())
            if (response == null) {
                Logger.i("ActivityCallback", "Response Activity Null " + userEvvolor.id + " null activity")
                mResponse1Callback.onError(tryError)
                return
            }
            // Absence of evvolor_error marks a successful sync.
            if (!response.has("evvolor_error")) {
                try {
                    Log.i("Send Activity ", "success sending ")
                    // A missing user, context, pd_score or plan_changed throws inside this try and
                    // is reported through onError. Fields already written to userEvvolor stay
                    // written.
                    val user1 = response.getJSONObject("user")
                    // lastSyncDate comes from the server, while lates_sync_date below is stamped
                    // from the device clock. ActivityRequest reads lates_sync_date as the start of
                    // the range it sends.
                    userEvvolor.lastSyncDate = user1.getString("latest_sync_date")
                    userEvvolor.setToken(user1.getString("access_token"))
                    val c = Calendar.getInstance()
                    userEvvolor.lates_sync_date = Utils.dateFormatterServer.format(c.time)
                    userEvvolor.setIsNew(user1.getInt("is_new"))

                    val isNew = user1.getInt("is_new")
                    val context = response.getJSONObject("context")

                    // The recalculated value is only logged here.
                    val recalculated_pd = context.getJSONObject("pd_score").getInt("recalculated")

                    Log.i("recalculated Pd", "$recalculated_pd")

                    // The -1 fallback covers a missing or non-numeric success_meter_level, and in
                    // that case the stored pd score is left unchanged.
                    val success_meter_level = context.optInt("success_meter_level", -1)
                    if (success_meter_level!=-1){
                        userEvvolor.setPd_score(success_meter_level)
                    }

                    // Only a Boolean true result is acted on, and only by logging. Any other
                    // result is ignored here.
                    val weightPlan =  SDKsLink.getInstance().handle("WEIGHT_PLAN",context)

                    if (weightPlan is Boolean){

                        if (weightPlan) Logger.d("ActivityCallback","New WeightLoss Plan")
                    }


                        // getInt throws when plan_changed is absent, and the catch below then
                        // reports onError instead of onPlanChanged. Any non-zero value reports
                        // true.
                        if (context.getInt("plan_changed") != 0) {

                            if (context.has("plan")) {
                                val res = JSONObject().put("data_array", context.getJSONArray("plan"))
                            }
                            mResponse1Callback.onPlanChanged(true)
                        } else {
                            mResponse1Callback.onPlanChanged(false)
                        }
                    val sp = Core.instance.sharedPreferences
                    // The flag is removed only after every required field above has been read, so
                    // a reply that fails partway keeps it.
                    if (sp.contains("ActivityRequestFailed")) {
                        sp.edit().remove("ActivityRequestFailed").apply()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mResponse1Callback.onError(e.message)
                }
            } else {
                try {
                    // A missing array, first element or code leaves errorCode null, and the 7007
                    // message is sent.
                    val evvolorError = response.optJSONArray("evvolor_error")
                    val jsonObjectAtError = evvolorError?.optJSONObject(0)
                    val errorCode = jsonObjectAtError?.optString("code")
                    val error = com.evvolor.core.utils.Error()
                    if (errorCode != null) {
                        errorCode.toIntOrNull()?.let {
                            // A numeric code with no entry in hasCodeError sets tryError to null,
                            // so onError then receives null rather than the 7007 message.
                            tryError = error.hasCodeError[it]
                                ?.replace("[Error_code]", errorCode)
                                ?.replace("[app_name]", BuildConfigExt.APP_NAME())
                        }
                    }
                    mResponse1Callback.onError(tryError)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mResponse1Callback.onError(e.message)
                }
            }
    }

    override fun onNullResponse() {
        super.onNullResponse()
        mResponse1Callback.onError("Null response")
    }

    override fun onFailure(call: Call<JSONObject?>, t: Throwable) {
        super.onFailure(call, t)
        // The whole stack trace is passed to the listener as the error text.
        mResponse1Callback.onError(t.stackTraceToString())
    }

    override fun failure( errorMsg: String) {
        mResponse1Callback.onError(errorMsg)
    }

    /**
     * Receives the sync outcome. onError takes a possibly null message.
     */
    interface ActivityListener {
        fun onError(error: String?)
        fun onPlanChanged(planChanged: Boolean)
    }

    companion object
}
