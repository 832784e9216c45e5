/*
 * Builds the reactive state for a weight screen and records weight measurements. Two chains run
 * side by side. On the read side, Room-backed LiveData for weights, goals and medications is
 * mapped and combined into progress data, a popup choice, tip and call-to-action content, and a
 * message type. On the write side, manual or scale readings become ScaleData and go through
 * sendAPIWeight, which updates the cached user, inserts into the weight database on an IO thread
 * and enqueues a server request. The scale must go through initScale before syncScale, and
 * disconnectScale or onCleared releases it.
 */
package com.evvolor.app.domains.weight.model

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.medication.managers.MedicationTOVManager
import com.evvolor.app.domains.weight.ReportWeightMenuBottomSheet
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.model.ClientSideNotification
import com.evvolor.app.popupMessages.PopupDisplayEnum
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.app.view.tov.TovModel
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.Utils
import com.evvolor.digitalscale.ScaleControllerWrapper
import com.evvolor.iscale.BasicScaleCallback
import com.evvolor.iscale.ScaleResult
import com.evvolor.logger.Logger
import com.evvolor.medication.db.MedicationDao
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.api.WeightRequest
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.db.WeightHistoryDao
import com.evvolor.weightlib.model.MeasureWeight
import com.evvolor.weightlib.model.ScaleData
import com.evvolor.weightlib.model.TrackingForSuccessWeight
import com.evvolor.weightlib.model.trackingForSuccessWeight
import com.evvolor.weightlib.model.WeightGoal
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.security.SecureRandom
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import org.json.JSONObject

open class WeightViewModel : ViewModel() {

    private val TAG = "WeightViewModel"
    /**
     * Null until initScale runs and again after disconnectScale, so syncScale and disconnectScale
     * do nothing while it is null.
     */
    private var scaleWrapper: ScaleControllerWrapper? = null
    /**
     * Set only by setWeekDates. Until it is first set, the switchMap that reads it has no range to
     * query with.
     */
    private val weeklyDatesRange = MutableLiveData<Pair<String, String>>()
    val stages = MutableLiveData<ReportWeightMenuBottomSheet.Stage>()
    val isManualWeightSelected = MutableLiveData<Boolean>()
    /**
     * Written from the scale callbacks with setValue, which LiveData only allows on the main
     * thread.
     */
    val autoSyncStage = MutableLiveData<AutoSyncStage>()

    private val weightDb: WeightHistoryDao = WeightDatabase.getInstance().weightHistory()

    /**
     * Serves only as a trigger: each change to the last stored row makes lastTwoWeights query
     * again.
     */
    private val lastWeight: LiveData<List<MeasureWeight>> = weightDb.getLast()

    private val allWeightPlans: LiveData<List<WeightGoal>> = WeightDatabase.getInstance().weightGoal().getAllWeightGoal()

    private val currentWeightGoal: LiveData<List<WeightGoal>> = WeightDatabase.getInstance().weightGoal().getLatest()

    private val medsDAO: MedicationDao = MedicationsDatabase.getInstance().medications()

    val periodButton = MutableLiveData<WeightGraphViewModel.PeriodButton>()

    /**
     * Read once at construction, so this instance keeps the value it had then.
     */
    private val medicationOpen = MedicationFeatures.isMedicationOpen()

    val isUserHadWeightPlan: LiveData<Boolean> = allWeightPlans.map { isUserHadWeightPlanMapper.invoke(it) }

    /**
     * The date bound is computed anew on each emission, so each re-query uses the current time,
     * with a limit of two rows.
     */
    val lastTwoWeights: LiveData<List<MeasureWeight>> = lastWeight.switchMap {
        weightDb.getLatest(
            Utils.convertDateToServerString(Date(), true),
            2
        )
    }

    private val latestWeight: LiveData<MeasureWeight?> = lastTwoWeights.map { latestWeightMapper.invoke(it) }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this default is set
     * before any later initializer runs.
     */
    init { periodButton.value = WeightGraphViewModel.PeriodButton.Week }

    val bmiData = latestWeight.map { bmiMapper.invoke(it) }

    private var hasWeightMeasurementsThisWeekFromDate: LiveData<Boolean>

    val progressWeightData: LiveData<WeightProgressData>

    /**
     * Must stay above the properties that map progressWeightData, because those initializers run
     * in order and would read an unassigned value.
     */
    init {
        val weekDatesWithTime = DateUtils.getWeekDatesWithTime()
        val weightHistoryDao = WeightDatabase.getInstance().weightHistory()
        // Uses the week start computed at construction, so the query boundary does not move if the
        // instance outlives that week.
        val lastMeasurementBeforeCurrentWeek =
            weightHistoryDao.lastWeightMeasurementBeforeCurrentWeek(weekDatesWithTime.first)

        // Building RegistrationWeightLiveData with the DAO yields the function that switchMap
        // applies to each date range.
        hasWeightMeasurementsThisWeekFromDate =
            weeklyDatesRange.switchMap(hasWeightMeasurementsMapper(weightHistoryDao))

        // Joins the this-week flag, the latest weight, the last pre-week measurement and the
        // latest goal through progressCombiner into a single WeightProgressData stream.
        progressWeightData = CombinedLiveData(
            hasWeightMeasurementsThisWeekFromDate,
            latestWeight,
            lastMeasurementBeforeCurrentWeek,
            currentWeightGoal,
            combine = progressCombiner
        )
    }

    val weightGoalProgress: LiveData<WeightProgressData?> = progressWeightData.map { weightGoalProgressMapper.invoke(it) }

    val weightGoalCompleted = progressWeightData.map { weightGoalCompletedMapper.invoke(it) }

    val showWeekGoalPopup = progressWeightData.map { showWeekGoalPopupMapper.invoke(it) }

    /**
     * Chooses a tip by comparing the current weight with a baseline. For example, with a baseline
     * of 82 and a current weight of 81 the change is -1. With a weekly goal of 0.5 this gives the
     * reached-target tip; a current weight of 83 gives the gained-weight tip.
     */
    private val tovTipsContent: LiveData<WeightTOVTypeContent> = progressWeightData.switchMap { weightProgress ->
        val startDate = Utils.convertServerStringToDate(UserEvvolor.getInstance().dateRegisDate)
        val isFirstWeek = DateUtils.isCurrentlySameWeekAsDate(startDate)
        when {
            // lastTwoWeights is read directly rather than observed, so the count is whatever it
            // holds when progress data emits.
            isFirstWeek && (this@WeightViewModel.lastTwoWeights.value?.size ?: 0) < 2 -> {
                MutableLiveData(WeightTOVTypeContent.WeightGeneralTips)
            }

            else -> {
                // In the first week the baseline is the initial weight. Later it is the last
                // measurement before this week, falling back to the initial weight when that value
                // is not positive.
                val weight = if (isFirstWeek) weightProgress.initialWeight
                else if (weightProgress.lastMeasurementBeforeCurrentWeek > 0) {
                    weightProgress.lastMeasurementBeforeCurrentWeek
                } else weightProgress.initialWeight

                val weeklyMeasureReducedWeight = weightProgress.currentWeight - weight

                when {
                    weeklyMeasureReducedWeight > 0 -> {
                        MutableLiveData(WeightTOVTypeContent.TipsUserGainedWeight)
                    }
                    else -> {
                        // Without a weight loss goal, any non-positive change yields the general
                        // tips.
                        weightProgress.weightLossGoal?.let {
                            if (abs(weeklyMeasureReducedWeight) >= weightProgress.weeklyWeightGoal) {
                                MutableLiveData(WeightTOVTypeContent.TipsUserReachedTargetWeight)
                            } else {
                                MutableLiveData(WeightTOVTypeContent.TipsUserDidntReachTargetWeight)
                            }
                        } ?: MutableLiveData(WeightTOVTypeContent.WeightGeneralTips)
                    }
                }
            }
        }
    }

    /**
     * Re-queries each time progress data emits. When the medication feature was closed at
     * construction, it emits a null list instead.
     */
    private val medsHistoryLiveData: LiveData<List<MedicationMeasurement>> = progressWeightData.switchMap {
        if (medicationOpen) {
            val currentDateServerString = Utils.convertDateToServerString(Date())
            val dates = MedicationTOVManager.getDatesRange(currentDateServerString)
            medsDAO.getMedicationMeasurements(dates.first, dates.second).map(medsMeasurementsMapper)
        } else MutableLiveData<List<MedicationMeasurement>>(null)
    }

    /**
     * Each list becomes a coroutine liveData bound to viewModelScope that runs emitTovMedication
     * on it. switchMap then follows whatever LiveData tovMedicationMapper returns for that result.
     */
    private val tovMedication: LiveData<Pair<Boolean, String?>> = medsHistoryLiveData.map { list ->
        liveData(viewModelScope.coroutineContext) { tovMedicationCoroutine.invoke(this, list) }
    }.switchMap(tovMedicationMapper)

    private val activityHistoryLiveData: LiveData<ActivityGoalParams> = progressWeightData.switchMap(activityHistoryMapper)

    /**
     * Call-to-action content depends on progress, medication and activity together, so
     * tovCtaCombiner runs whenever any of the three changes.
     */
    private val tovCTAContent: CombinedLiveData<WeightTOVTypeContent> = CombinedLiveData(
        progressWeightData,
        tovMedication,
        activityHistoryLiveData,
        combine = tovCtaCombiner
    )

    private val didReportBreakfastLunchDinnerToday: LiveData<Boolean> =
        progressWeightData.switchMap(didReportMapper)

    /**
     * Final list of TOV cards, combining tips, the call-to-action and the meal-report flag through
     * tovStatusCombiner.
     */
    val tovStatus: CombinedLiveData<List<TovModel>> = CombinedLiveData(tovTipsContent, tovCTAContent, didReportBreakfastLunchDinnerToday, combine = tovStatusCombiner)

    // Message type for the weight screen; with an active goal it is derived from the last three weeks of measurements
    val weightMessageType: LiveData<WeightMessageType> = trackingForSuccessWeight.switchMap { trackingForSuccessWeight ->
        val curWeight = UserEvvolor.getInstance().weightUser
        val activeWeightPlan = WeightGoalManager.getCurrentGoal()
        when {
            // The plan branch needs tracking data, a non-null goal weight and an enabled plan.
            // Otherwise the no-plan type comes from the last two weights.
            trackingForSuccessWeight != null && activeWeightPlan?.weightGoal != null && activeWeightPlan.enabled -> {
                val pastWeeksMeasurements = mutableListOf<LiveData<List<MeasureWeight>>>()
                val calendar = Calendar.getInstance()
                // The calendar moves back seven days before each query, so the three ranges are
                // the first, second and third weeks before today, not the current week.
                repeat(3) {
                    calendar.add(Calendar.DATE, -7)
                    val weekDates = DateUtils.getWeekDates(calendar.time)
                    pastWeeksMeasurements.add(
                        WeightDatabase.getInstance().weightHistory()
                            .getWeightRange(weekDates.first, weekDates.second)
                    )
                }
                // The combiner is built per emission with the active plan, the tracking data and
                // the cached user weight, and it receives the three weekly lists.
                CombinedLiveData(
                    pastWeeksMeasurements.toList(),
                    weightMessageCombiner.invoke(
                        activeWeightPlan,
                        trackingForSuccessWeight,
                        curWeight
                    )
                )
            }
            else -> {
                getNoPlanType()
            }
        }
    }

    //  Indicates whether the popup should be displayed or not, based on different scenarios
    val showGoalPopupInOnDismiss = showWeekGoalPopup.combineWith(
        weightMessageType,
        showGoalPopupCombiner
    ) as MutableLiveData<WeightPopupGoal?>

    /**
     * Uses the stored user height for BMI and stamps the reading with the current time before
     * routing it through sendAPIWeight.
     */
    fun saveManualWeight(weight: Float) {
        val userEvvolor = UserEvvolor.getInstance()
        val bmi = WeightHelper.calcBmi(weight, userEvvolor.heightUser)
        val scaleData = ScaleData().apply {
            this.bmi = bmi
            this.weight = weight
            this.measure_date = Utils.longDateFormatterServer.format(Calendar.getInstance().time)
            // Manual entries use scale type 0; scale readings take scaleGeneration from the result
            // instead.
            scale_type = 0
        }
        sendAPIWeight(scaleData)
    }

    fun initScale(frag: Fragment) {
        // Initialization of scale connection
        // Scale direct connection
        val scaleCallback = object : BasicScaleCallback {
            // Stores and sends the reading first, then marks the sync stage as succeeded.
            override fun onResult(result: ScaleResult) {
                Logger.d(TAG, "Sync Success")
                handleAutomaticScaleResult(result)
                autoSyncStage.setValue(AutoSyncStage.Success)
            }

            override fun onScaleFailed() {
                Logger.d(TAG, "Sync Failed")
                autoSyncStage.setValue(AutoSyncStage.Failed)
            }
        }
        val user = UserEvvolor.getInstance()

        // Holds the fragment and its activity until disconnectScale drops the wrapper.
        scaleWrapper = ScaleControllerWrapper(frag.requireActivity(), scaleCallback, frag, null).apply {
            age = user.age
            gender = user.gender
            // Height is truncated, for example 175.8 becomes 175.
            height = user.heightUser.toInt()
        }
    }

    fun syncScale() {
        // Does nothing unless initScale has been called since the last disconnect.
        scaleWrapper?.connect()
    }

    fun disconnectScale() {
        // Does nothing until initScale has been called, or once disconnected: the scale is
        // destroyed only once and the old fragment and activity are let go.
        scaleWrapper?.onDestroy()
        scaleWrapper = null
    }

    override fun onCleared() {
        // Releases the scale before the ViewModel goes away.
        disconnectScale()
        super.onCleared()
    }

    /**
     * handle weight change from the result of the weighting scale
     * @param result The weight from the scale
     */
    private fun handleAutomaticScaleResult(result: ScaleResult) {
        Log.d(TAG, "onResult:$result")
        // Body composition values are converted to the float or long fields that ScaleData uses,
        // and the result goes through the same send path as manual entries.
        val weight = result.weight.toFloat()
        val userEvvolor = UserEvvolor.getInstance()
        val bmi = WeightHelper.calcBmi(weight, userEvvolor.heightUser)
        val scaleData = ScaleData().apply {
            this.weight = weight
            this.bmi = bmi
            this.measure_date = Utils.longDateFormatterServer.format(Calendar.getInstance().time)
            scale_type = result.scaleGeneration
            bmr = result.bmr
            body_fat = result.bodyFat.toFloat()
            body_water = result.bodyWater.toFloat()
            muscle_mass = result.muscle.toFloat()
            bone = result.bone.toFloat()
            visceral_fat = result.visceralFat.toLong()
        }
        sendAPIWeight(scaleData)
    }

    /**
     * Runs on an IO thread and acts only when the WEIGHT_LOSS_PROGRAM preference is true. Failures
     * are logged, not rethrown.
     */
    fun handleWeightsWeightGoal() {
        Completable.fromAction {
            val conf= Core.getInstance().sharedPreferences
            if (conf.getBoolean("WEIGHT_LOSS_PROGRAM", false)) {
                val userEvvolor = UserEvvolor.getInstance()
                val bmi = userEvvolor.bmi
                val weight = userEvvolor.weightUser

                val currentWeightGoal = WeightGoalManager.getCurrentGoal()
                // Snooze handling applies only when there is no enabled goal with a goal weight.
                if (currentWeightGoal?.weightGoal == null || !currentWeightGoal.enabled) {
                    // The BMI threshold is 21 when appType is 8, and 25 otherwise.
                    val mediumHighValue = if (Core.getInstance().appType == 8) 21f else 25f
                    if (bmi >= mediumHighValue) {
                        // An existing snooze date is kept; a new one is set three weeks from now
                        // only if none is stored.
                        val isSnoozeAddedForCurrentUser = !currentWeightGoal?.snoozeDate.isNullOrEmpty()
                        if (!isSnoozeAddedForCurrentUser) {
                            val snoozeCalendar = Calendar.getInstance()
                            snoozeCalendar.add(Calendar.WEEK_OF_YEAR, 3)
                            WeightGoalManager.updateSnoozeDate(Utils.convertDateToServerString(snoozeCalendar.time))
                        }
                    } else {
                        // A BMI below the threshold clears any snooze date.
                        WeightGoalManager.updateSnoozeDate(null)
                    }
                }

                // The goal is read again, so the maintenance check sees any change made by the
                // snooze updates above.
                val reloadedWeightGoal = WeightGoalManager.getCurrentGoal()
                if (reloadedWeightGoal != null && reloadedWeightGoal.maintenance) {
                    // Maintenance is turned off once the weight reaches 7% above the start weight.
                    // For example, a start weight of 70 gives a threshold of 74.9, so a weight of
                    // 75 turns it off.
                    if (reloadedWeightGoal.startWeight * 1.07 <= weight) {
                        WeightGoalManager.updateMaintenance(false)
                    }
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                Logger.d(TAG, "Updated maintenance/snooze")
            }, { throwable ->
                Logger.e(
                    TAG,
                    "Failed to update maintenance/snooze",
                    throwable
                )
            })
    }

    /**
     * Retrieves the appropriate no-plan weight message type based on the latest weight data.
     *
     * This function uses a Transformations.map on the lastTwoWeights LiveData to calculate
     * the type of no-plan weight message based on the latest measured weight and the previous weight.
     */
    fun getNoPlanType(): LiveData<WeightMessageType> { return lastTwoWeights.map { noPlanTypeMapper.invoke(it) } }

    /**
     * Sends a notification to the server with weight-related data.
     */
    fun sendShowedWeightMessage(messageReplacements: Pair<String, JSONObject>) {
        val eventType = ClientSideNotification.WEIGHT_TYPE
        // getMessageKey draws its level at call time. If no message type has been emitted yet, the
        // id is an empty string.
        val messageId = weightMessageType.value?.getMessageKey() ?: ""
        val messageReplacement = messageReplacements.first
        val formValues = messageReplacements.second.toString()
        val createdAt = Utils.longDateFormatterServer.format(Date())
        val clientSideNotification: ApiRequest<JSONObject> = ClientSideNotification(
            eventType,
            messageId,
            messageReplacement,
            formValues,
            createdAt
        )
        // The request is wrapped in token-renewal and save callbacks, and the inner callback is
        // empty.
        clientSideNotification.enqueue(
            SaveCallback(
                RenewTokenCallback(
                    EmptyCallback(), clientSideNotification
                ), clientSideNotification
            )
        )
    }

    /**
     * Publishes a start-of-week and end bound for the given date. This re-runs the this-week
     * measurement query and, through it, the progress data.
     */
    fun setWeekDates(date: Date) {
        // Calculate the start and end dates of the week for the given date
        val startOfWeek = DateUtils.getStartOfWeekDate(date)
        // The end bound is one day past the date getEndOfWeekDate returns.
        val calendar = Calendar.getInstance().apply {
            time = DateUtils.getEndOfWeekDate(startOfWeek)
            add(Calendar.DATE, 1)
        }
        val endOfWeek = calendar.time

        // Calculate the server formatted dates
        val startOfWeekFormatted = Utils.dateFormatterServer.format(startOfWeek)
        val endOfWeekFormatted = Utils.dateFormatterServer.format(endOfWeek)

        // Update the weeklyDatesRange live data
        weeklyDatesRange.value = Pair(startOfWeekFormatted, endOfWeekFormatted)
    }

    /**
     * Regular reading path. It updates the cached user, inserts the row on an IO thread, and sends
     * the raw data to the server without waiting for the insert.
     */
    private fun updateWeight(rawData: ScaleData) {
        Logger.d(TAG, "updateWeight")
        val user = UserEvvolor.getInstance()

        val weight = rawData.weight
        val bmi = rawData.bmi
        val measureDate = rawData.measure_date
        val scaleType = rawData.scale_type

        // The reading also becomes the initial weight when none is stored (0) or when the LoggedIn
        // preference is false.
        if (user.initialWeight == 0f ||
            !Core.getInstance().sharedPreferences.getBoolean("LoggedIn", false)
        ) {
            Logger.d(TAG, "update initial weight from onboarding")
            user.initialWeight = weight
        }

        user.weightUser = weight
        user.bmi = bmi
        UserEvvolor.saveToCache()

        val scaleWeight = MeasureWeight(weight, bmi, measureDate, scaleType)
        // Save in data base
        Completable.fromAction {
            WeightDatabase.getInstance().weightHistory()
                .insert(listOf(scaleWeight))
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                Logger.d(TAG, "Saved")
            }, { throwable -> Logger.e(TAG, "Failed", throwable) })
        // The request goes out whether or not the database insert succeeds.
        val newWeightRequest: ApiRequest<JSONObject> = WeightRequest(rawData, 0)
        newWeightRequest.enqueue(SaveCallback(RenewTokenCallback(newWeightRequest.defaultCallback, newWeightRequest), newWeightRequest))
    }

    /**
     * Makes the reading both current and initial weight. It replaces the first stored row in the
     * database, and optionally sends the new initial weight and BMI as a profile change.
     */
    fun updateInitialWeight(rawData: ScaleData, sendAPI: Boolean) {
        Logger.d(TAG, "updateInitialWeight")
        val user = UserEvvolor.getInstance()

        val weight = rawData.weight
        val bmi = rawData.bmi
        val measureDate = rawData.measure_date
        val scaleType = rawData.scale_type

        user.weightUser = weight
        user.initialWeight = weight
        user.bmi = bmi
        UserEvvolor.saveToCache()

        val scaleWeight = MeasureWeight(weight, bmi, measureDate, scaleType)
        // Save in data base, replacing the first stored measurement
        Completable.fromAction {
            // Deletes the first row returned, matched by its measure date, before inserting. With
            // an empty history the new row is simply inserted.
            val allWeights = WeightDatabase.getInstance().weightHistory().getAllWeightSync()
            if (allWeights.isNotEmpty())
                WeightDatabase.getInstance().weightHistory()
                    .deleteWeight(allWeights[0].measureDate)
            WeightDatabase.getInstance().weightHistory()
                .insert(listOf(scaleWeight))
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                Logger.d(TAG, "Saved")
            }, { throwable -> Logger.e(TAG, "Failed", throwable) })

        Logger.d(TAG, "updateInitialWeight, sendAPI is: $sendAPI")
        // When sendAPI is false, only local state and the database change.
        if (sendAPI) {
            val changeProfile: ApiRequest<JSONObject> = ChangeProfileRequest(initWeight = weight, bmi = bmi)
            changeProfile.enqueue(
                SaveCallback(
                    RenewTokenCallback(
                        changeProfile.defaultCallback,
                        changeProfile
                    ),
                    changeProfile
                )
            )
        }
    }

    /**
     * @return True if the user is logged in and it is the first day since registration.
     */
    private fun isFirstDayOfRegistration(): Boolean {
        val pref = Core.getInstance().sharedPreferences
        // True only when the LoggedIn preference is set and daysFromRegistration equals 1.
        return (pref.getBoolean("LoggedIn", false) && UserEvvolor.getInstance().daysFromRegistration == 1)
    }

    /**
     * @param rawData:  weight raw data to send to server
     */
    private fun sendAPIWeight(rawData: ScaleData) {
        // On the first registration day the reading replaces the initial weight and is sent as a
        // profile change. On other days it is stored as a new measurement.
        val firstDayOfRegistration = isFirstDayOfRegistration()
        Logger.d(TAG, "sendAPIWeight, isFirstDayOfRegistration is: $firstDayOfRegistration")
        if (firstDayOfRegistration) {
            // On the first day of registration the reported weight becomes the initial weight
            updateInitialWeight(rawData, true)
        } else {
            // User update his weight
            updateWeight(rawData)
        }
    }

    enum class AutoSyncStage {
        Loading,
        Success,
        Failed
    }

    /**
     * Popup choice emitted by showGoalPopupInOnDismiss, where None means no popup.
     */
    enum class WeightPopupGoal : PopupDisplayEnum {
        None,
        WeightWeekGoal,
        WeightTargetGoal
    }

    /**
     * Each constant carries a dictionary key, an optional destination domain key (null for plain
     * tips), an icon and a background drawable.
     */
    enum class WeightTOVTypeContent(var key: String, val redirectTo: String?, val image: Int, val background: Int) {
        TipsUserReachedTargetWeight("JITAI_W_goal_met_tip", null, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_weight_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_blue),
        TipsUserDidntReachTargetWeight("JITAI_W_not_met_tip", null, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_weight_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_blue),
        TipsUserGainedWeight("JITAI_W_gain_tip", null, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_weight_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_blue),
        CTAWeightLog("CTA_Weight_Log", SelectedDomain.WeightLog.key, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_weight_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_blue),
        CTAWeightXMeds("Tov_weight_meds", SelectedDomain.Meds.key, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_weight_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_blue),
        CTAWeightXActivity("CTA_Weight_x_Activity", SelectedDomain.Activity.key, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_activity_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_purple),
        CTAWeightXMeals("CTA_Weight_x_Meals", SelectedDomain.Meals.key, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_meals_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_turquoise),
        WeightGeneralTips("JITAI_W_general_tip", null, com.abbott.adc.freestyle.mfs.us.R.drawable.ic_weight_tov, com.abbott.adc.freestyle.mfs.us.R.drawable.tov_pb_vector_blue);

        /**
         * Enum constants are single shared instances, so a new key stays in place for every later
         * use of that constant in the process.
         */
        fun switchKey(newKey: String): WeightTOVTypeContent {
            key = newKey
            return this
        }
    }

    companion object {
        private val isUserHadWeightPlanMapper = HasWeightPlanChecker
        private val latestWeightMapper = LatestWeightSelector
        private val bmiMapper = WeightBmiMapper
        /**
         * Constructor reference, so calling it with the DAO gives the function used by the weekly
         * range switchMap.
         */
        private val hasWeightMeasurementsMapper = ::RegistrationWeightLiveData
        private val progressCombiner = WeightProgressMapper
        private val weightGoalProgressMapper = WeightLossGoalFilter
        private val weightGoalCompletedMapper = WeightGoalAchievedRecorder
        private val showWeekGoalPopupMapper = WeeklyGoalAchievedChecker
        private val medsMeasurementsMapper = MedicationHistoryIdentity
        private val tovMedicationCoroutine = LiveDataScope<Pair<Boolean, String?>>::emitTovMedication
        private val tovMedicationMapper = WeightTovMedicationIdentity
        private val activityHistoryMapper = ActivityHistoryMapper
        private val tovCtaCombiner = WeightTovCtaContentMapper
        private val didReportMapper = MealReportMapper
        private val tovStatusCombiner = WeightTovStatusMapper
        /**
         * The cast to a list-taking function is not checked at runtime for its generic types,
         * which is why the warning is suppressed.
         */
        @Suppress("UNCHECKED_CAST")
        private val weightMessageCombiner = { goal: WeightGoal, tfsw: TrackingForSuccessWeight, current: Float ->
            WeightMessageTypeResolver(goal, tfsw, current) as (List<Any?>) -> WeightMessageType
        }
        private val noPlanTypeMapper = NoPlanTypeResolver
        private val showGoalPopupCombiner = GoalPopupSelector
    }

    /**
     * The text is the dictionary key prefix that getMessageKey extends. Type1 has no prefix and
     * picks one from the sign of weightLossOrGain.
     */
    enum class WeightMessageType(val text: String) {
        Type1(""), // No text to identify the message type (reporting purpose)
        Type2("Weight_Goal_Weight_Loss_Total_"),
        Type3("Weight_Goal_Weight_Reached_Goal_"),
        Type4("Weight_Goal_Weight_General_"),
        MaintenanceRisk("Weight_Maintenance_Risk_"),
        MaintenanceOngoing("Weight_Maintenance_Ongoing_"),
        Struggle("Weight_Goal_Weight_Struggle_"),
        NoPlanGain("Weight_message_gain"),
        NoPlanLoss("Weight_message_loss"),
        NoPlanEqual("Weight_message_general");

        /**
         * Stored on the shared enum constant, so a value set for one use stays in place until it
         * is set again.
         */
        var weightLossOrGain = 0F

        /**
         * Returns a key with a random level suffix, unless the base key is empty or belongs to a
         * no-plan type.
         */
        fun getMessageKey(baseKey: String = text): String {
            // Check for special cases first
            if (baseKey.isEmpty()) return getType1MessageKey(weightLossOrGain)

            // No-plan types return their text unchanged, with no level suffix.
            if (baseKey == NoPlanGain.text || baseKey == NoPlanLoss.text || baseKey == NoPlanEqual.text) return text

            // Logic for handling weighted general messages
            val number = Dictionary.get(baseKey + "0").toIntOrNull() ?: 2
            // nextDouble is in [0, 1), so with three levels the product is in [0, 3), truncates to
            // 0, 1 or 2, and becomes 1, 2 or 3.
            val randomLevel = (SecureRandom().nextDouble() * number).toInt() + 1
            return "$baseKey$randomLevel"
        }

        /**
         * A negative value uses the loss prefix, a positive one the gain prefix, and zero the
         * no-change prefix. Each then gets a random level, for example -1.5 yields a loss key.
         */
        private fun getType1MessageKey(weightLossOrGain: Float): String {
            return when {
                weightLossOrGain < 0 -> getMessageKey("Weight_Goal_Weight_Loss_")
                weightLossOrGain > 0 -> getMessageKey("Weight_Goal_Weight_Gain_")
                else -> getMessageKey("Weight_Goal_Weight_No_Change_")
            }
        }
    }
}
