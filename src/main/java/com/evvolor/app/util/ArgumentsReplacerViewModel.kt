/*
 * Fills "[key]" placeholders in a text with figures from weight tracking, the last recorded day
 * activity and the user's profile. setText feeds a CombinedLiveData that also watches
 * trackingForSuccessWeight and the last-day query. Once all three have emitted, each change runs
 * the combine lambda, which builds a new MutableLiveData holding the replaced text and a
 * JSONObject from placeholder to value. finalTextReplacements follows whichever of these is
 * newest, so it emits nothing while the tracking data is null and the text has a placeholder.
 */
package com.evvolor.app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.model.DayActivity
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.getWeightLabel
import com.evvolor.weightlib.model.TrackingForSuccessWeight
import com.evvolor.weightlib.model.trackingForSuccessWeight

import kotlin.math.abs
import kotlin.math.ceil

import org.json.JSONObject

class ArgumentsReplacerViewModel : ViewModel() {

    private val text = MutableLiveData<String>()
    private val combinedLiveData = CombinedLiveData(
        text,
        trackingForSuccessWeight,
        DailyActivityDatabase.getInstance().dailyActivity().getLastDay()
    ) { args ->

        var txt = args[0] as String
        // When this is null no slot is filled, so any text with a placeholder yields a LiveData
        // that never gets a value.
        val tfsw = args[1] as TrackingForSuccessWeight?
        val activities = args[2] as List<DayActivity>?

        val jObj = JSONObject()

        var values: MutableList<String?>? = null
        // Every "[key]" in the text is a placeholder to be replaced by its value
        val matches = (Regex("\\[.+?\\]").findAll(txt).toList())
        val returnResult = MutableLiveData<Pair<String, JSONObject>>()
        // The lazy pattern splits "[a] and [b]" into two matches, and "[]" never matches. There is
        // one slot per match, each null until getValue fills it.
        values = MutableList((matches).size) { null }


        if (tfsw != null) {
            matches.forEachIndexed { index, matchResult ->
                values[index] = (getValue(
                    matchResult.value.substring(1, matchResult.value.length - 1),
                    tfsw,
                    activities?.lastOrNull()
                ))
            }
        }
        // With no placeholders the list is empty, so the text is emitted unchanged with an empty
        // JSONObject.
        if (values != null && !values.contains(null)) {
            values.forEachIndexed { index, result ->
                jObj.put(matches[index].value, result as String)
                // replace swaps every occurrence, so a repeated placeholder is fully done on its
                // first pass and its later passes change nothing.
                txt = txt.replace(matches[index].value, result)
            }
            returnResult.value = (Pair(txt, jObj))

        }

        return@CombinedLiveData returnResult
    }

    fun setText(textVal: String) {
        text.value = textVal
    }

    val finalTextReplacements: LiveData<Pair<String, JSONObject>> =
        combinedLiveData.switchMap { data -> data }

    /**
     * Keys without a case return "", which still counts as a value, so "[foo]" is simply removed
     * from the text.
     */
    fun getValue(
        param: String,
        tfsw: TrackingForSuccessWeight,
        activity: DayActivity?
    ): String {
        // weight_loss_weeks rounds up: a remaining 3.2 at a weekly rate of 1 gives 4 weeks. Both
        // goal keys read the same activity goal, which is 0 when there is no activity.
        return when (param) {
            "weekly_weight_loss" -> roundString(getWeeklyWeightLoss(), 0)
            "left_to_reach_weight_loss_goal" -> roundString(tfsw.leftToReachWeightLossGoal, 0)
            "reach_weight_loss_goal" -> roundString(abs(tfsw.progressBarReachWeightLoss), 0)
            "current_day_goal" -> (activity?.dayActivityEntity?.activity?.goal ?: 0).toString()
            "current_week_goal" -> (activity?.dayActivityEntity?.activity?.goal ?: 0).toString()
            "weight_loss_weeks" -> ceil(tfsw.progressBarReachWeightLoss / getWeeklyWeightLoss()).toInt()
                .toString()
            "first_name" -> UserEvvolor.getInstance().getfNameUser()
            "app_name" -> BuildConfigExt.APP_NAME()
            "user_unit" -> getWeightLabel()
            "weight_loss_goal" -> roundString(tfsw.weightLossGoal, 0)
            "last_weight_update" -> roundString(tfsw.lastWeightUpdate, 0)
            "last_weight_gain", "last_weight_loss" -> roundString(abs(tfsw.lastWeightLossOrGain), 1)
            "weight_gain" -> roundString(tfsw.weightGain, 0)
            "weight_loss" -> roundString(abs(tfsw.weightLoss), 0)
            else -> ""
        }

    }

    /**
     * The weekly rate depends on BMI and unit setting. Below 40 it is 0.5 for unit 1 and 1
     * otherwise; at 40 or more it is 1 or 2. The 0 branch is taken only when neither comparison
     * holds.
     */
    private fun getWeeklyWeightLoss(): Float {
        val user = UserEvvolor.getInstance()

        return when {
            user.bmi < 40f ->
                when (user.unitsForUser) {
                    1 -> 0.5f
                    else -> 1f
                }
            user.bmi >= 40 ->
                when (user.unitsForUser) {
                    1 -> 1f
                    else -> 2f
                }
            else -> 0f
        }
    }
}
