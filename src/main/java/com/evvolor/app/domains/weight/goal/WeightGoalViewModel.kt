/*
 * Holds the state and side effects of the weight-goal flow: the stage stream the bottom sheet
 * observes, the goal being edited in kilograms, and the calls that send, store and close goals. A
 * new goal goes to the server through sendNewGoal, which the base registration flow reaches
 * through sendDataToServer. The server's reply returns through handleResponse and is parsed and
 * stored locally. Each write to the goal manager runs on the io scheduler, with success or failure
 * only logged. Derived values give a recommended target, whether the last weigh-in is stale, and
 * the whole weeks left until the goal date.
 */
package com.evvolor.app.domains.weight.goal

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.google.gson.Gson
import com.evvolor.app.onboarding.viewModels.BaseRegistrationViewModel
import com.evvolor.app.util.bottomSheet.weight.WeightUnit
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.roundTo
import com.evvolor.logger.Logger
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.api.WeightGoalRequest
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.db.WeightHistoryDao
import com.evvolor.weightlib.isMetricUser
import com.evvolor.weightlib.model.MeasureWeight
import com.evvolor.weightlib.model.WeightGoal
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class WeightGoalViewModel : BaseRegistrationViewModel() {

    private val TAG = "WeightGoalViewModel"
    /**
     * WeightGoalBottomSheet treats a null value as having no stage yet and sets the initial stage
     * in that case.
     */
    val stages = MutableLiveData<WeightGoalBottomSheet.Stage>()

    private val weightDb: WeightHistoryDao = WeightDatabase.getInstance().weightHistory()
    private val currentWeight: LiveData<List<MeasureWeight>> = weightDb.getLast()
    /**
     * Holds kilograms whatever unit the user sees; sendNewGoal called with no argument sends its
     * current value.
     */
    val newGoalInKG = MutableLiveData<Float>()

    /**
     * The recommended target is 95% of the current weight.
     */
    private val recPercentageToLose = 0.95

    // True when the last weight was measured more than 21 days ago
    val shouldNavigateUserToWeight : LiveData<Boolean> = currentWeight.map {
        val lastWeight = it.firstOrNull()
        val days = Calendar.getInstance()
        // The cutoff is now minus 21 days, so a weigh-in 22 days ago falls before it and yields
        // true, while one 20 days ago yields false.
        days.add(Calendar.DAY_OF_MONTH, -21)
        val weighedAtCal = Calendar.getInstance()
        weighedAtCal.time = Utils.convertServerStringToDate(lastWeight?.measureDate, true)
        weighedAtCal.before(days)
    }

    /**
     * The minimum is compared in kilograms before any conversion; for example, a weight of 80 with
     * minimum 70 gives 76, and minimum 78 lifts it to 78. Imperial users get the clamped value in
     * pounds, then it is rounded to a whole number.
     */
    fun getRecommendation(minimum: Float): Int {
        val recommendation = (UserEvvolor.getInstance().weightUser * recPercentageToLose).toFloat().coerceAtLeast(minimum).let {
            if (isMetricUser()) it else WeightUnit.KILOGRAMS.toPounds(it)
        }
        return roundTo(recommendation, 0).toInt()
    }

    /**
     * The default argument reads newGoalInKG at call time, and writing it back keeps the field
     * equal to what was sent. The returned LiveData is filled later by the callback chain the
     * request is enqueued with.
     */
    fun sendNewGoal(goal: Float? = newGoalInKG.value): LiveData<Resource<String>> {
        newGoalInKG.value = goal
        val result: MutableLiveData<Resource<String>> = MutableLiveData<Resource<String>>()
        val sendDataCallback = SendDataCallbackWithResult(result)
        val request: ApiRequest<JSONObject> = WeightGoalRequest.Set(goal)
        val renewTokenCallback = RenewTokenCallback(sendDataCallback, request)
        request.enqueue(renewTokenCallback)
        return result
    }
    fun saveNewGoal(response: String) {
        // Parsing runs on the calling thread, so malformed JSON throws here before any background
        // work starts; only the store runs on io.
        val weightGoal = Gson().fromJson(response,WeightGoal::class.java)
        Completable.fromAction {
            WeightGoalManager.updateGoal(weightGoal)
        }.subscribeOn(Schedulers.io())
            .subscribe({
                Logger.d(TAG, "Saved New Goal")
            },{
                Logger.e(TAG, "Failed to save new goal", it)
            })
    }

    fun handleFinishedGoal(isAchieved: Boolean, maintenance: Boolean) {
        // Without maintenance the date is three weeks from now in server format; with maintenance
        // it is null.
        val date = if (maintenance) null else Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, 3) }.time.let { Utils.convertDateToServerString(it) }
        Completable.fromAction {
            // The maintenance flag is written before the goal is disabled and marked achieved.
            if (maintenance) WeightGoalManager.updateMaintenance(maintenance)
            WeightGoalManager.disableGoal()
            WeightGoalManager.updateAchieved(isAchieved, date)
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    Logger.d(TAG, "Saved")
                },{
                    Logger.e(TAG, "Failed", it)
                })
    }

    fun updateSnoozeDate() {
        // The snooze lasts three weeks from now and is built the same way as the date in
        // handleFinishedGoal.
        val date = Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, 3) }.time.let { Utils.convertDateToServerString(it) }
        Completable.fromAction {
            WeightGoalManager.updateSnoozeDate(date)
        }.subscribeOn(Schedulers.io())
            .subscribe({
                Logger.d(TAG, "Saved")
            },{
                Logger.e(TAG, "Failed", it)
            })
    }

    override fun handleResponse(response: String?) {
        // A null response is ignored and nothing is stored.
        response?.let { saveNewGoal(it) }
    }

    override fun sendDataToServer(): LiveData<Resource<String>> {
        return sendNewGoal()
    }

    /**
     * If there is no current goal or goal date, the result is 0. Otherwise the days are truncated
     * and then divided by 7 toward zero, so 20 days gives 2 and a goal 10 days past gives -1.
     */
    fun getNumberOfWeeksBetweenEndOfGoal(): Int {
        var days: Long = 0

        val goalDate = WeightGoalManager.getCurrentGoal()?.goalDate
        goalDate?.let {
            val goalDateInDate = Utils.convertServerStringToDate(it)
            // Today's date is formatted and then parsed with the server format, so it carries only
            // what that format keeps, as the goal date does.
            val dateForServer = Utils.dateFormatterServer.format(Date())
            val todaysDateInDate = Utils.convertServerStringToDate(dateForServer)

            Logger.d(TAG, "todays date : $todaysDateInDate, goal date: $goalDateInDate")

            val differenceMilliSec = goalDateInDate.time - todaysDateInDate.time
            days = TimeUnit.DAYS.convert(differenceMilliSec, TimeUnit.MILLISECONDS)
        }

        return (days / 7).toInt()
    }



}
