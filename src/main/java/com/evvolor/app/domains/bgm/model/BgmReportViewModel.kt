/*
 * Holds the state behind the glucose report bottom sheet: the visible stage, one draft
 * BgmMeasurement that the manual-entry setters edit in place, and a list of readings synced from a
 * meter. Meter readings go through parseSyncedMeasurements into BgmMeasurement objects, are shown
 * through currentBgmReportList, and then go to saveBgMeasurements, which writes them to the local
 * database before queuing the upload. Deletion is split between deleteBGServer, which reports its
 * outcome through a returned LiveData, and deleteLocalBG, which removes the local row. The picker
 * range and value conversions depend on whether the user's unit setting is mg/dL; other values are
 * divided by or multiplied by 18. The init block must run first so the draft and synced list are
 * non-null; otherwise the setters below silently do nothing.
 */
package com.evvolor.app.domains.bgm.model

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.meldalio.bluecandy.api.gatt.dataconverters.toDate
import com.meldalio.bluecandy.glucometer.sdk.connection.BloodGlucoseMeasurement
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementContext
import com.evvolor.app.domains.bgm.adapter.MeasurementsAdapter.TimeRangeCategory
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmAdapterItem
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmHeader
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmItemAdpaterRow
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet.Stage
import com.evvolor.app.domains.weight.model.PickerData
import com.evvolor.app.notification.model.NotificationViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.safeFormat
import com.evvolor.bgm.BgmFeatures
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.api.BgmRequest
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.MeasureType
import com.evvolor.bgmconnection.BgmControllerNew
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.withTime
import com.evvolor.logger.Logger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

class BgmReportViewModel : ViewModel() {
    private val TAG = "BgmReportViewModel"
    val currentStage = MutableLiveData<Stage>()
    /**
     * Filled only by setCurrentStage, with the stage that was showing before the latest change.
     */
    val prevStage = MutableLiveData<Stage>()

    val currentBgmReport = MutableLiveData<BgmMeasurement>()

    /**
     * getDefaultTime returns null while this is null, so a tier must be set before asking for a
     * default time.
     */
    private var currentTier: TimeRangeCategory? = null
    var hasMoment = false
    fun setCurrentTier(timeRangeCategory: TimeRangeCategory?) {
        currentTier = timeRangeCategory
    }

    val syncedBgmReports = MutableLiveData<List<BgmMeasurement>>()
    /**
     * A manual draft yields a single row for itself. Otherwise synced readings are grouped by the
     * date of measureTime, and each group adds a header followed by its rows. groupBy keeps
     * first-seen order, so headers follow the order of the list, which is ascending time when it
     * comes from parseSyncedMeasurements. A null report counts as non-manual, and a null list
     * gives an empty result.
     */
    var currentBgmReportList: LiveData<List<BgmAdapterItem>> = currentBgmReport.combineWith(syncedBgmReports) { report, list ->
        if (report?.isManual == true) {
            mutableListOf<BgmAdapterItem>(BgmItemAdpaterRow(report))
        } else {
            val items = mutableListOf<BgmAdapterItem>()
            val notificationViewModel = NotificationViewModel()
            list?.groupBy { measurement ->
                with(AppUtils) { measurement.measureTime.toDate() }
            }?.forEach {
                items.add(BgmHeader(notificationViewModel.getHeader(Utils.dateFormat(it.key))))
                items.addAll(it.value.map { row -> BgmItemAdpaterRow(row) })
            }
            items
        }
    }
        private set

    fun setCurrentStage(stage: Stage?) {
        Logger.d(
            "Report VM",
            "stage $stage Thread: ${Thread.currentThread()}"
        )
        // Copied before overwriting, so prevStage holds the outgoing stage and not the new one.
        prevStage.value = currentStage.value
        currentStage.value = stage
    }

    private var isManual: Boolean = false
    fun setIsManual(isManual: Boolean) {
        this.isManual = isManual
        currentBgmReport.value?.isManual = isManual
    }

    /**
     * These setters change fields on the existing draft without reassigning
     * currentBgmReport.value, so its observers and currentBgmReportList are not re-notified.
     */
    fun setDate(date: Date) {
        currentBgmReport.value?.measureTime = Utils.convertDateToServerString(date, true)
    }

    fun setMoment(momentCode: Int) {
        currentBgmReport.value?.measureType = momentCode
    }

    fun setMeasurement(value: Float) {
        currentBgmReport.value?.bgmMeasure = value
    }

    fun saveBgMeasurement() {
        // With no draft present this returns without saving anything.
        saveBgMeasurements(listOf(currentBgmReport.value ?: return))
    }

    fun getDefaultTime(): Date?{
        // Both the draft and a tier are required. The tier picks the part of the day, and preMeal
        // picks the earlier slot while every other type gets the later one; for example, AFTERNOON
        // with preMeal gives 13:00 and AFTERNOON with afterMeal gives 14:30.
        return if (currentBgmReport.value != null && currentTier != null) {
            currentBgmReport.value!!.let {
                val reportDate = Utils.convertServerStringToDate(it.measureTime, true)
                val calendar = reportDate.getCalendar()
                when (currentTier!!) {
                    TimeRangeCategory.MORNING -> {
                        if (MeasureType.getByValue(it.measureType) == MeasureType.preMeal) {
                            calendar.set(Calendar.HOUR_OF_DAY, 9)
                            calendar.set(Calendar.MINUTE, 0)
                        } else {
                            calendar.set(Calendar.HOUR_OF_DAY, 10)
                            calendar.set(Calendar.MINUTE, 30)
                        }
                    }

                    TimeRangeCategory.AFTERNOON -> {
                        if (MeasureType.getByValue(it.measureType) == MeasureType.preMeal) {
                            calendar.set(Calendar.HOUR_OF_DAY, 13)
                            calendar.set(Calendar.MINUTE, 0)
                        } else {
                            calendar.set(Calendar.HOUR_OF_DAY, 14)
                            calendar.set(Calendar.MINUTE, 30)
                        }
                    }

                    TimeRangeCategory.EVENING -> {
                        if (MeasureType.getByValue(it.measureType) == MeasureType.preMeal) {
                            calendar.set(Calendar.HOUR_OF_DAY, 20)
                            calendar.set(Calendar.MINUTE, 0)
                        } else {
                            calendar.set(Calendar.HOUR_OF_DAY, 21)
                            calendar.set(Calendar.MINUTE, 30)
                        }
                    }

                    TimeRangeCategory.NOT_IN_TIME_RANGE -> {
                        // Readings outside any range default to midnight whatever their measure
                        // type.
                        calendar.set(Calendar.HOUR_OF_DAY, 0)
                        calendar.set(Calendar.MINUTE, 0)
                    }
                }
                // Only the hour and minute were changed on the calendar, and its time is applied
                // with withTime to a fresh parse of the draft's measureTime.
                Utils.convertServerStringToDate(it.measureTime, true).withTime(calendar.time)
            }
        } else null
    }

    fun deleteBGServer(bg: BgmMeasurement): LiveData<Resource<String>> {
        val deleteResult = MutableLiveData<Resource<String>>()
        // The server id is bg.id when GreaterThenZeroOr accepts it; otherwise it is looked up in
        // the local database by measureType and measureTime. When neither path yields an id, no
        // request is sent and success is posted at once.
        viewModelScope.launch(Dispatchers.IO) {
            (bg.id.GreaterThenZeroOr() ?: BgmDatabase.getInstance()
                .bgmMeasurements().getBgmMeasurement(
                    bg.measureType,
                    bg.measureTime
                )?.id)?.GreaterThenZeroOr()?.let {
                    BgmRequest.BgmMeasurementsDelete(it)
                }?.let { request ->
                    request.enqueue(SaveCallback(RenewTokenCallback(object: GeneralCallback<JSONObject>(){
                        override fun failure(error: String?) {
                            // The network callbacks may run off the main thread, so each result is
                            // set on Dispatchers.Main, as LiveData.value requires.
                            viewModelScope.launch(Dispatchers.Main){
                                // A null error message is reported as an empty string, under the
                                // tag BGDelete.
                                deleteResult.value = Resource.error(error ?: "", "BGDelete")
                            }
                        }

                        override fun onNullResponse() {
                            super.onNullResponse()
                            viewModelScope.launch(Dispatchers.Main){
                                deleteResult.value = Resource.error("", "BGDelete")
                            }

                        }

                        override fun onResponse(response: JSONObject?) {
                            viewModelScope.launch(Dispatchers.Main){
                                deleteResult.value = Resource.success(null)
                            }

                        }
                    }, request), request))
                }
            ?: viewModelScope.launch(Dispatchers.Main){
                deleteResult.value = Resource.success(null)
            }
        }
        return deleteResult
    }

    fun parseSyncedMeasurements(
        bgMeasurements: List<BloodGlucoseMeasurement>,
        date: Date? = null
    ): Pair<String?, List<BgmMeasurement>> {
        val manufacturerSerial = BgmConnectionNewViewModel.getDeviceSerial()
        Logger.d(TAG, "sync unfiltered list size : ${bgMeasurements.size}")
        // Returns the paired device serial together with the converted readings, and the same
        // serial is stamped on every reading.
        return Pair(
            manufacturerSerial,
            (bgMeasurements.filter {
                // When a date is given, only readings strictly before it are kept; an equal
                // timestamp is dropped.
                if (date != null)
                    it.baseTime.toDate().before(date)
                else true
            }
                .filter {
                    // Readings with no value or a non-finite mg/dL value are dropped. isFinite
                    // already rules out NaN.
                    it.value?.toMgDL()?.let { mgdl -> mgdl.isFinite() && !mgdl.isNaN() } ?: false
                }
                .sortedBy { it.baseTime.toDate() }.map {
                    BgmMeasurement().apply {
                        Logger.d(TAG, "measurement: $it")
                        measureTime = BgmControllerNew.measureTime(it.baseTime.toDate(), 0)
                        it.value?.run {
                            // Rounded to four decimals with HALF_DOWN, so for example 99.12345
                            // becomes 99.1234.
                            bgmMeasure = BigDecimal.valueOf(toMgDL())
                                .setScale(4, BigDecimal.ROUND_HALF_DOWN).toFloat()
                        }
                        // Meal context maps to a MeasureType code, and any other meal or a missing
                        // context becomes other.
                        measureType = it.context?.meal?.run {
                            when (this) {
                                GlucoseMeasurementContext.Meal.FASTING -> MeasureType.fasting.value
                                GlucoseMeasurementContext.Meal.BEFORE_MEAL -> MeasureType.preMeal.value
                                GlucoseMeasurementContext.Meal.AFTER_MEAL -> MeasureType.afterMeal.value
                                GlucoseMeasurementContext.Meal.BEDTIME -> MeasureType.bedtime.value
                                else -> MeasureType.other.value
                            }
                        } ?: MeasureType.other.value
                        isManual = false
                        pairedDevice = manufacturerSerial
                        Log.d("Save BGM Serial : ", manufacturerSerial ?: "EMPTY!!")
                        // The meter's sequence number is kept as externalId.
                        externalId = it.sequenceNumber.toInt()
                    }
                })
            .also {
                Logger.d(
                    TAG,
                    "sync filtered list size : ${it.size}"
                )
            }
        )
    }

    fun deleteLocalBG(bg: BgmMeasurement) {
        // The delete sheet's Exit stage clears this ViewModel right after this call: ATOMIC runs the deletion even so.
        viewModelScope.launch(Dispatchers.IO, CoroutineStart.ATOMIC) {
             BgmDatabase.getInstance().bgmMeasurements().deleteBgmMeasurement(bg)
        }
    }

    fun saveBgMeasurements(
        bgmMeasurements: List<BgmMeasurement>? = null,
        serialNumber: String? = null
    ) {
        (bgmMeasurements ?: syncedBgmReports.value)?.let { reports ->
            viewModelScope.launch(Dispatchers.IO) {
                // Insertion comes first so that the returned row ids can be written into clientId,
                // by position, before the store request is built.
                val ids = BgmDatabase.getInstance().bgmMeasurements().insertMeasurements(reports)
                reports.forEachIndexed { i, report ->
                    report.clientId = ids[i].toInt()
                }
                // The profile store request is sent only when a serial number is passed in.
                serialNumber?.let { serial ->
                    BgmRequest.BgmProfileStore().apply {
                        setSerial_number(serial)
                    }.let { store ->
                        store.enqueue(SaveCallback(RenewTokenCallback(store.defaultCallback, store), store))
                    }
                }
                BgmRequest.BgmMeasurementsStore(reports).let { request ->
                    request.enqueue(SaveCallback(RenewTokenCallback(request.defaultCallback, request), request))
                }
            }
        }
    }

    /**
     * A unit code of 1 means mg/dL, and any other code is handled as the divide-by-18 unit.
     */
    private val isMgdl =
        UserEvvolor.getUserEvvolorLiveData().map { it.bgmUnitsForUser == 1 }

    /**
     * The range is 30 to 500 in mg/dL and 1.5 to 30 otherwise, with min truncated to 1 in the
     * second case. For example, with no picker value and non-mg/dL units, mid is 100 / 18 ≈ 5.56,
     * which gives integer 5 and tenth digit 5.
     */
    val bgmPickerData = isMgdl.map { isMgdl ->
        val min = if (isMgdl) 30f else 1.5f
        val max = if (isMgdl) 500f else 30f
        val mid = (pickerValueInMGDL ?: 100f).run {
            if (!isMgdl) div(18f) else this
        }
        val format = DecimalFormat()
        format.maximumFractionDigits = 1
        // decimal part of the formatted max value
        val decimalUntil = format.safeFormat(max).split(".").getOrNull(1)?.toInt() ?: 0
        PickerData(
            min.toInt(),
            max.toInt(),
            mid.toInt(),
            ((mid - mid.toInt()) * 10).toInt(),
            decimalUntil
        )
    }
    /**
     * The stored value is always in mg/dL. For non-mg/dL users the input is multiplied by 18 and
     * kept to two decimals, so 5.5 becomes 99. When isMgdl has no value yet,
     * BgmHelpers.isMGDLUser() decides. For non-mg/dL users the value must not be null, because of
     * the !! operator.
     */
    var pickerValueInMGDL: Float? = null
        set(value) {
            field = if (!(isMgdl.value ?: BgmHelpers.isMGDLUser())) {
                val format = DecimalFormat()
                format.maximumFractionDigits = 2
                format.safeFormat(value!! * 18f).toFloat()
            } else value
        }

    fun timeIsValid(): Boolean {
        // This is false when there is no draft or time, and true when the time is not after now,
        // so the current instant counts as valid.
        return currentBgmReport.value?.measureTime?.let {
            !with(AppUtils) { it.toDate(true) }.after(Date())
        } ?: false
    }

    init {
        // Both auto and manual features open the Menu, manual alone opens SelectTime, and auto
        // alone opens SyncInstructions if a meter is already paired or PairIntro if not.
        currentStage.value =
            if (BgmFeatures.isAutoBG() && BgmFeatures.isManualBG()) Stage.Menu
            else if (BgmFeatures.isManualBG()) Stage.SelectTime
            else if (BgmConnectionNewViewModel.hasPaired()) Stage.SyncInstructions
            else Stage.PairIntro
        currentBgmReport.value = BgmMeasurement()
        syncedBgmReports.value = arrayListOf()
    }

    fun sendBgUnitChanged(unit: Int) {
        // Unlike the save paths, this store request is wrapped only in RenewTokenCallback and not
        // in SaveCallback.
        BgmRequest.BgmProfileStore().apply {
            measure_units = unit
        }.let { store ->
            store.enqueue(RenewTokenCallback(store.defaultCallback, store))
        }
    }

    companion object

    fun parseBgmPickerResult(bgmStr: String): Float {
        // The string must parse as a float or toFloat throws. The result is converted to mg/dL by
        // multiplying by 18 unless isMgdl is true, so an unset isMgdl counts as non-mg/dL here,
        // unlike the pickerValueInMGDL setter.
        return bgmStr.toFloat().let {
            if(isMgdl.value == true) it else it.times(18f)
        }
    }
}
