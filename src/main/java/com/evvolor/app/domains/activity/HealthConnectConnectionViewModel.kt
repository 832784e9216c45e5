/*
 * Syncs the user's daily activity from Health Connect into the app's local day records, and also
 * switches the activity source between Health Connect and the app's own tracking. A sync starts in
 * updateUserActivityFromHealthConnect, either from the UI or through the SDK link that
 * handleLoadHealthConnectInBg registers. It runs one coroutine at a time, held in job, and skips
 * work unless two minutes have passed or the changes token differs. getSegmentsFromDistances
 * merges distance records into periods with mergeTimeStamps and builds one session per period. It
 * hands each day to updateDay, which writes aggregate steps and distance and saves on an io
 * thread. It ends by dumping raw records through sendJsonForLogs. The shared state is the job,
 * bgListener, loadingState, HealthConnectConsts' timestamp and token, and the
 * KEY_HC_LAST_QUERIED_TIME_STAMP preference, which sets where the next read window starts.
 */
package com.evvolor.app.domains.activity

import android.content.Context
import android.os.Build
import android.os.RemoteException

import androidx.annotation.RequiresApi
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.changes.DeletionChange
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SpeedRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.activityDetection.ActivityType
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.api.ActivityRequest
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.api.request.WearableApi
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.SDKsLink
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class HealthConnectConnectionViewModel : ViewModel() {

    /**
     * True while a foreground sync is reading and writing. It is set with value on the Main
     * coroutine and with postValue from the coroutine's exception handler.
     */
    val loadingState = MutableLiveData<Boolean>()
    /**
     * Seeded once in init from ActivityFeatures. Later assignments to
     * ActivityFeatures.healthConnectStatus, as in handleSwitchedToEvvolor, are not pushed into
     * this LiveData by the code here.
     */
    val healthConnectStatus = MutableLiveData<ActivityFeatures.HealthConnectStatus>()

    /**
     * Completion callback of the running sync. endLoadingInBG consumes it, so it fires at most
     * once per sync, whichever end path comes first.
     */
    private var bgListener: (() -> Unit)? = null

    val TAG = "HCVM"

    val transition1Clicked = MutableLiveData<Boolean>()


    init {
        healthConnectStatus.value = ActivityFeatures.healthConnectStatus
    }

    /**
     * The argument only tags the log. Codes are 2 for throttled, 3 for a failed read, 4 for save
     * failure and 5 for log file written. The listener runs at most once and is then cleared.
     */
    @Synchronized
    private fun endLoadingInBG(at:Int) {
        Logger.d(TAG, "endLoadingInBG $at")
        if(bgListener != null) {
            Logger.d(TAG, "endLoadingInBG: Bg listener not null invoking")
            // The field is copied and cleared before the call. If a sync reaches the log-file end
            // (5) and a later async save failure (4) also calls in, the second call finds null and
            // does nothing.
            val listener = bgListener!!
            bgListener = null
            listener()
        }else{
            Logger.d(TAG, "endLoadingInBG: Bg listener NULL")
        }
    }


    /**
     * Registers an SDK link under "SDKLINK_HEALTH_CONNECT_BG". When the link is handled with a
     * Context, it runs a full sync and answers null once bgListener fires. Any other data gets an
     * immediate null answer, so the link always answers with null.
     */
    fun handleLoadHealthConnectInBg() {
        SDKsLink.instance.addSdkLink(object : SDKsLink.SimpleSDKLinkCallback("SDKLINK_HEALTH_CONNECT_BG") {
            @RequiresApi(Build.VERSION_CODES.O)
            override fun handleAsync(data: Any?, callback: (Any?) -> Unit) {
                Logger.d(TAG + ":handleLoadHealthConnectInBg", "Start")
                // A safe cast, so a non-Context payload becomes null instead of throwing.
                val context:Context? = data as? Context
                if(context != null) {
                    Logger.d(TAG + ":handleLoadHealthConnectInBg", "Context converted")
                    // A new or shared HealthConnectClient is obtained per request. The link's
                    // callback is passed down as bgListener, so the answer waits for one of the
                    // endLoadingInBG codes, or is immediate if a sync is already running.
                    updateUserActivityFromHealthConnect(HealthConnectClient.getOrCreate(context)) {
                        callback(null)
                    }
                }else{
                    callback(null)
                }
            }
        })
    }


    /**
     * The read window starts at getStartTime(), computed before the job check, and ends at the
     * Instant taken inside the coroutine just before reading. The coroutine runs on the Main
     * dispatcher, so LiveData.value writes are legal there, while Health Connect calls suspend.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun updateUserActivityFromHealthConnect(healthConnectClient: HealthConnectClient, bgListener:(() -> Unit)? = null) {
        val nowTime: Instant = getStartTime()
        Logger.d(TAG, "Start time: $nowTime")
        // Only one sync runs at a time. A second call keeps the running sync's listener, and its
        // own listener is invoked at once.
        if (job == null || job?.isActive == false) {
            this.bgListener = bgListener
            // Uncaught exceptions, anything other than the RemoteException that
            // getSegmentsFromDistances catches itself, land in this handler. It reports them,
            // clears loadingState and releases the listener with code 3.
            job = CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, t ->
                Firebase.crashlytics.recordException(t)
                Logger.e("HC Load", "exception", t)
                loadingState.postValue(false)
                endLoadingInBG(3)
            }) {
                Logger.d(TAG, "Started coroutine")
                // Computed on every call, even when the sync is then skipped. An empty stored
                // token, set when switching back to Evvolor, always differs and forces a sync.
                val token = getChangesToken(healthConnectClient)
                // Sync at most once every two minutes unless the changes token moved
                if (System.currentTimeMillis() > HealthConnectConsts.lastTimeSyncedData + 2 * 60 * 1000 || token != HealthConnectConsts.token) {
                    Logger.d(TAG, "getSegmentsFromDistances")
                    loadingState.value = true
                    // The sync time and token are stored before any records are read. A read that
                    // fails therefore still holds off the next attempt for two minutes, unless the
                    // token changes.
                    HealthConnectConsts.lastTimeSyncedData = System.currentTimeMillis()
                    HealthConnectConsts.setNewToken(token)

                    // Upper bound of every read in this sync. It is also the value that updateDay
                    // stores, plus 1 ms, as the last queried time.
                    val now = Instant.now()
                    getSegmentsFromDistances(healthConnectClient, nowTime, now)
                }else {
                    Logger.d(TAG, "Not getting segments, time or token")
                    endLoadingInBG(2)
                }
                // Runs after getSegmentsFromDistances returns. At that point updateDay's saves may
                // still be running on the io scheduler.
                loadingState.value = false
            }
        } else {
            Logger.d(TAG, "Job is active")
            // While a sync is running, the caller's listener is not queued. It runs immediately,
            // so a background caller gets its answer before the running sync has finished.
            bgListener?.invoke()
        }
    }


    /**
     * deleteTodaysActivity only schedules its work on Schedulers.single, so the Health Connect
     * flag is already set when today's record is cleared.
     */
    fun handleSwitchedToHealthConnect() {
        WearableApi.postIsEnable(true)
        deleteTodaysActivity()
        updateIsUsingHealthConnect(true)
    }

    /**
     * deleteTodaysActivity and populateTrackedActivity both submit to Schedulers.single, one
     * thread, so the clear runs before tracked data is put back. Resetting the stored timestamp to
     * 0 makes the next getStartTime start at today's midnight.
     */
    fun handleSwitchedToEvvolor() {
        WearableApi.postIsEnable(false)
        ActivityFeatures.healthConnectStatus =  ActivityFeatures.HealthConnectStatus.GivePermissions
        deleteTodaysActivity()
        updateIsUsingHealthConnect(false)
        populateTrackedActivity()
        val sharedPreferences = Core.instance.sharedPreferences
        sharedPreferences.edit().putLong("KEY_HC_LAST_QUERIED_TIME_STAMP", 0).apply()
        HealthConnectConsts.setNewToken("")
    }

    private fun updateIsUsingHealthConnect(isUsing: Boolean) {
        HealthConnectConsts.setIsUsingHealthConnect(isUsing)
    }

    /**
     * Returns the earlier of today's local midnight and the local midnight of the day holding the
     * stored last-query time. Example: if the last sync stored 18:30 two days ago, the window
     * starts at 00:00 that day and re-reads that whole day. A stored value of 0 gives today's
     * midnight.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getStartTime() : Instant {
        val sharedPreferences = Core.instance.sharedPreferences
        val lastTimeMillis = sharedPreferences.getLong("KEY_HC_LAST_QUERIED_TIME_STAMP", 0)
        val now = Instant.now()

        var nowTime: Instant = getStartOfDay(now)

        if (lastTimeMillis != 0L) {
            val lastTime = Instant.ofEpochMilli(lastTimeMillis)
            nowTime = Instant.ofEpochMilli(
                minOf(
                    getStartOfDay(lastTime).toEpochMilli(),
                    nowTime.toEpochMilli()
                )
            )
        }

        return nowTime
    }


    /**
     * Local midnight, LocalTime.MIN, of the instant's date in the device's default time zone.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getStartOfDay(time: Instant): Instant =
        LocalDateTime.ofInstant(time, ZoneId.systemDefault()).with(LocalTime.MIN)
            .atZone(ZoneId.systemDefault()).toInstant()


    /**
     * The last nanosecond, 23:59:59.999999999, of the instant's local date in the default zone.
     * Paired with getStartOfDay it gives updateDay its day filter.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getEndOfDay(time: Instant): Instant =
        LocalDateTime.ofInstant(time, ZoneId.systemDefault()).with(LocalTime.MAX)
            .atZone(ZoneId.systemDefault()).toInstant()


    /**
     * Turns distance records in [nowTime, now] into merged movement periods. For each period it
     * reads steps, distance, speed and total calories over that period and builds a session with
     * one segment. Each day's sessions go to updateDay, and then the raw records are dumped to a
     * log file. Only RemoteException is caught here; other failures reach the coroutine's
     * exception handler.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun getSegmentsFromDistances(
        healthConnectClient: HealthConnectClient,
        nowTime: Instant,
        now: Instant
    ) {

        try {
            val distanceRecords =
                healthConnectClient.readRecords(
                    ReadRecordsRequest(
                        recordType = DistanceRecord::class,
                        timeRangeFilter = TimeRangeFilter.between(
                            nowTime,
                            now
                        )
                    )
                )

            // Periods come out in time order, because mergeTimeStamps sorts the boundaries.
            // groupBy keeps that order within each day.
            val times = mergeTimeStamps(distanceRecords)
            var durationSeconds = 0f
            val offset = ZoneId.systemDefault().rules.getOffset(Instant.now())

            // The day key is the Date produced from each period's start by AppUtils'
            // toServerString and toDate. Periods with equal keys share one list and one updateDay
            // call.
            val grouping = times.groupBy { instants ->
                with(AppUtils) {
                    Date(
                        instants.first.atOffset(offset).toInstant().toEpochMilli()
                    ).toServerString().toDate()
                }
            }
            Logger.d(TAG, "grouped size : ${grouping.size}")
            // With no valid distance, today is still updated with null sessions. Its aggregate
            // steps and distance are refreshed while the existing sessions are kept.
            if (grouping.isEmpty()) {
                val nextDayTime = Instant.now()
                val dayStamp = Utils.convertDateToServerString(Date())
                updateDay(
                    healthConnectClient,
                    nextDayTime,
                    now,
                    dayStamp,
                    null
                )
            } else {
                grouping.forEach { (day, records) ->
                    val sessions = mutableListOf<DayActivityEntity.SessionEntity>()
                    // Every period is read separately, five Health Connect calls each, over
                    // exactly that period's bounds.
                    records.forEach { timestamp ->
                        val segs = mutableListOf<DayActivityEntity.SessionEntity.SegmentEntity>()
                        val stepRecords = healthConnectClient.readRecords(
                            ReadRecordsRequest(
                                recordType = StepsRecord::class,
                                timeRangeFilter = TimeRangeFilter.between(
                                    timestamp.first,
                                    timestamp.second
                                )
                            )
                        ).records
                        var totalSteps = 0L
                        stepRecords.forEach {
                            totalSteps += it.count
                        }
                        // Wall-clock length of the merged period. Example: 10:00:00 to 10:15:30
                        // gives 930.0 s.
                        val durationInSeconds =
                            (timestamp.second.toEpochMilli() - timestamp.first.toEpochMilli()) / 1000.0
                        val distanceRecords =
                            healthConnectClient.readRecords(
                                ReadRecordsRequest(
                                    recordType = DistanceRecord::class,
                                    timeRangeFilter = TimeRangeFilter.between(
                                        timestamp.first,
                                        timestamp.second
                                    )
                                )
                            ).records

                        val distanceMeters =
                            distanceRecords.fold(0.0, operation = { acc, distanceRecord ->
                                acc + distanceRecord.distance.inMeters
                            })
                        val speedRecords =
                            healthConnectClient.readRecords(
                                ReadRecordsRequest(
                                    recordType = SpeedRecord::class,
                                    timeRangeFilter = TimeRangeFilter.between(
                                        timestamp.first,
                                        timestamp.second
                                    )
                                )
                            ).records
                        // Despite its name, this counts speed samples; it does not add up speeds.
                        // It is the divisor for the mean below.
                        val speedSum = speedRecords.fold(0, operation = { acc, speedRecord ->
                            acc + speedRecord.samples.size
                        })
                        val totalSpeedInMetersPerSecond = speedRecords.fold(0.0, operation = { acc, speedRecord ->
                                acc + speedRecord.samples.fold(0.0, operation = { accc, sample ->
                                    accc + sample.speed.inMetersPerSecond
                                })
                        })
                        // The mean of all speed samples in m/s. Example: samples 3.5, 4.5 and 5.0
                        // give 13.0 / 3 ≈ 4.33. With no samples this is 0.0 / 0, NaN, which fails
                        // the > 4.0 test below, so the segment becomes WALK.
                        val avgSpeed = totalSpeedInMetersPerSecond / speedSum
                        Logger.d(
                            "$TAG:" + " after filtered speed:",
                            "size: $speedSum, total: $totalSpeedInMetersPerSecond, avg: $avgSpeed, start: ${timestamp.first}, end: ${timestamp.second}, distance: $distanceMeters, mySpeed: ${
                                distanceMeters / durationInSeconds
                            }"
                        )
                        val totalCaloriesRecords = healthConnectClient.readRecords(
                            ReadRecordsRequest(
                                recordType = TotalCaloriesBurnedRecord::class,
                                timeRangeFilter = TimeRangeFilter.between(
                                    timestamp.first,
                                    timestamp.second
                                )
                            )
                        ).records
                        var totalCalories = 0.0
                        totalCaloriesRecords.forEach {
                            totalCalories += it.energy.inKilocalories
                        }
                        val segment = DayActivityEntity.SessionEntity.SegmentEntity().apply {
                            startTimeInMillis = timestamp.first.toEpochMilli()
                            endTimeInMillis = timestamp.second.toEpochMilli()
                            // More than 4.0 m/s on average marks the segment as RUN; the example
                            // mean of 4.33 gives RUN.
                            activity_type = if (avgSpeed > 4.0) ActivityType.RUN.value else ActivityType.WALK.value
                            duration = durationInSeconds.toFloat()
                            distance = distanceMeters
                            calories = totalCalories
                        }
                        durationSeconds += segment.duration
                        segment.steps = totalSteps.toInt()
                        segs.add(segment)
                        // The segment and its session share this millisecond timestamp.
                        val timeStamp = System.currentTimeMillis()
                        segment.timestamp = timeStamp
                        // segs is created fresh for each period, so every session holds exactly
                        // one segment.
                        DayActivityEntity.SessionEntity().apply {
                            this.timestamp = timeStamp
                            segments.addAll(segs)
                        }.also {
                            sessions.add(it)
                        }
                    }
                    Logger.d(
                        "$TAG:" + "sessions size:",
                        sessions.size.toString()
                    )
                    // These per-day totals go only into the log line below. updateDay recomputes
                    // the day's steps and distance from Health Connect aggregates, not from these
                    // sums.
                    var steps = 0;
                    sessions.forEach {
                        it.segments.forEach { segment ->
                            steps += segment.steps
                        }
                    }
                    var calories   = 0.0
                    sessions.forEach {
                        it.segments.forEach { segment ->
                            calories += segment.calories
                        }
                    }
                    var distance = 0.0
                    sessions.forEach {
                        it.segments.forEach { segment ->
                            distance += segment.distance
                        }
                    }
                    Logger.d(
                        "$TAG:" + "********not Agg****",
                        "steps: $steps, distance: $distance, calories: $calories"
                    )
                    // The first period's start only picks the day. updateDay widens it to that
                    // local day's midnight-to-end bounds.
                    val nextDayTime = records.first().first
                    val dayStamp = with(AppUtils) { day.toServerString() }
                    updateDay(
                        healthConnectClient,
                        nextDayTime,
                        now,
                        dayStamp,
                        sessions
                    )
                }
            }
            // Runs after every updateDay call has returned. Because updateDay's saves are
            // asynchronous, the dump and endLoadingInBG(5) can come before they finish.
            sendJsonForLogs(healthConnectClient, nowTime, now)
        } catch (remoteException: RemoteException) {
            remoteException.printStackTrace()
            endLoadingInBG(3)
            Firebase.crashlytics.recordException(remoteException)
            Logger.e("HC Load", "exception", remoteException)
        }
    }

    /**
     * The current or last sync coroutine. It is never reset to null; the isActive check alone
     * decides whether a new sync may start.
     */
    private var job: Job? = null

    /**
     * Aggregates steps and distance over the local day containing nowTime and writes them, with
     * any supplied sessions, into that day's stored activity. Slicing by one day normally gives
     * one bucket. On a 23- or 25-hour day the filter can span two buckets, and the loops add them
     * all. A missing metric counts as 0.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun updateDay(
        healthConnectClient: HealthConnectClient,
        nowTime: Instant,
        now: Instant,
        dayStamp: String,
        sessions: MutableList<DayActivityEntity.SessionEntity>?
    ) {
        val start = getStartOfDay(nowTime)
        val end = getEndOfDay(nowTime)
        val filter: TimeRangeFilter = TimeRangeFilter.between(start, end)
        val stepsResponse = healthConnectClient.aggregateGroupByDuration(
            AggregateGroupByDurationRequest(
                setOf(StepsRecord.COUNT_TOTAL),
                timeRangeFilter = filter,
                timeRangeSlicer = Duration.ofDays(1)
            )
        )
        var steps = 0L
        stepsResponse.forEach { dResp ->
            steps += dResp.result[StepsRecord.COUNT_TOTAL] ?: 0
        }
        val fullDistanceResponse = healthConnectClient.aggregateGroupByDuration(
            AggregateGroupByDurationRequest(
                setOf(DistanceRecord.DISTANCE_TOTAL),
                timeRangeFilter = filter,
                timeRangeSlicer = Duration.ofDays(1)
            )
        )
        var distance = 0.0
        fullDistanceResponse.forEach { dResp ->
            distance += dResp.result[DistanceRecord.DISTANCE_TOTAL]?.inMeters ?: 0.0
        }

        // Today's record is taken from DaysActivityManager's in-memory today. Any other day is
        // looked up in the database with dayStamp as both ends of the range. activity can be null
        // here, and it is still passed to saveDay.
        val todaysDate = Utils.convertDateToServerString(Date())
        Completable.fromAction {
            var activity: DayActivityEntity? = if (todaysDate == dayStamp) {
                DaysActivityManager.instance.today
            }else {
                DailyActivityDatabase.getInstance().dailyActivity().getDaysActivityRangeByDateSync(
                    dayStamp,
                    dayStamp
                ).firstOrNull()
            }
            if(activity != null) {
                // Null sessions, the no-distance case, leave the stored sessions untouched.
                if(sessions != null) {
                    activity.sessions.clear()
                    activity.sessions.addAll(sessions)
                }

                activity.activity_source = HealthConnectConsts.currentSource
                activity.activity.isDurationDirty = true
                // Steps and distance are written straight from the aggregates and flagged clean.
                // Duration, continuities and calories are flagged dirty and passed to the
                // invalidate calls below.
                activity.activity.isStepsDirty = false
                activity.activity.isContinuitiesDirty = true
                activity.activity.isDistanceDirty = false
                activity.activity.isCaloriesDirty = true
                activity.activity.steps = steps.toInt()
                activity.activity.totalDistance = distance
                activity.invalidateDuration()
                activity.invalidateContinuities()
                activity.invalidateCalories()
            }
            DaysActivityManager.instance.saveDay(activity)
        }.subscribeOn(Schedulers.io()).subscribe({
            val sharedPreferences = Core.instance.sharedPreferences
            sharedPreferences.edit()
                .putLong("KEY_HC_LAST_QUERIED_TIME_STAMP", now.toEpochMilli() + 1).apply()
            UserEvvolor.saveToCache()
            val req = ActivityRequest()
            req.enqueue(SaveCallback(RenewTokenCallback(req.defaultCallback, req), req))
            Logger.d(TAG, "updateDay Saved")
        }, { t ->
            Logger.e(TAG, " updateDay Failed", t)
            // A failed save releases the listener with code 4, unless an earlier end path already
            // consumed it.
            endLoadingInBG(4)
        })
    }

    /**
     * Flattens a distance record for the log dump, with device set to the model. On Android,
     * JSONObject.put with a null value removes the key, so a record without a device or client id
     * just lacks those keys. Instants and offsets are serialized through their string form.
     */
    private fun getAllFields(record: DistanceRecord): JSONObject {
        return JSONObject().apply {
            put("distance_value", record.distance.inMeters)
            put("distance_unit", "meters")
            put("startTime", record.startTime)
            put("endTime", record.endTime)
            put("startZoneOffset", record.startZoneOffset)
            put("endZoneOffset", record.endZoneOffset)
            put("id", record.metadata.id)
            put("device", record.metadata.device?.model)
            put("clientRecordId", record.metadata.clientRecordId)
            put("clientRecordVersion", record.metadata.clientRecordVersion)
            put("packageName", record.metadata.dataOrigin.packageName)
            put("lastModifiedTime", record.metadata.lastModifiedTime)
        }
    }

    /**
     * Same layout as the distance version, with energy in kilocalories and device set to the
     * manufacturer.
     */
    private fun getAllFields(record: TotalCaloriesBurnedRecord): JSONObject {
        return JSONObject().apply {
            put("Kilocalories", record.energy.inKilocalories)
            put("startTime", record.startTime)
            put("endTime", record.endTime)
            put("startZoneOffset", record.startZoneOffset)
            put("endZoneOffset", record.endZoneOffset)
            put("id", record.metadata.id)
            put("device", record.metadata.device?.manufacturer)
            put("clientRecordId", record.metadata.clientRecordId)
            put("clientRecordVersion", record.metadata.clientRecordVersion)
            put("packageName", record.metadata.dataOrigin.packageName)
            put("lastModifiedTime", record.metadata.lastModifiedTime)
        }
    }

    /**
     * Same layout, with the step count and device set to the manufacturer.
     */
    private fun getAllFields(record: StepsRecord): JSONObject {
        return JSONObject().apply {
            put("count", record.count)
            put("startTime", record.startTime)
            put("endTime", record.endTime)
            put("startZoneOffset", record.startZoneOffset)
            put("endZoneOffset", record.endZoneOffset)
            put("id", record.metadata.id)
            put("device", record.metadata.device?.manufacturer)
            put("clientRecordId", record.metadata.clientRecordId)
            put("clientRecordVersion", record.metadata.clientRecordVersion)
            put("packageName", record.metadata.dataOrigin.packageName)
            put("lastModifiedTime", record.metadata.lastModifiedTime)
        }
    }

    /**
     * accumulate stores the first sample as a single object and turns the key into an array from
     * the second sample on. So "beatsPerMinuteRecord" is absent for zero samples, an object for
     * one, and an array for two or more.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getAllFields(record: HeartRateRecord): JSONObject {
        val jsonObject = JSONObject()
        record.samples.forEach {
            jsonObject.accumulate("beatsPerMinuteRecord", JSONObject().apply {
                put("time", it.time)
                put("beatsPerMinute", it.beatsPerMinute)
            })
        }
        jsonObject.apply {
            put("startTime", record.startTime)
            put("endTime", record.endTime)
            put("startZoneOffset", record.startZoneOffset)
            put("endZoneOffset", record.endZoneOffset)
            put("id", record.metadata.id)
            put("device", record.metadata.device?.manufacturer)
            put("clientRecordId", record.metadata.clientRecordId)
            put("clientRecordVersion", record.metadata.clientRecordVersion)
            put("packageName", record.metadata.dataOrigin.packageName)
            put("lastModifiedTime", record.metadata.lastModifiedTime)
        }
        return jsonObject
    }

    /**
     * Built like the heart-rate version. "speedRecord" is absent, a single object or an array,
     * depending on the sample count.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getAllFields(record: SpeedRecord): JSONObject {
        val jsonObject = JSONObject()
        record.samples.forEach {
            jsonObject.accumulate("speedRecord", JSONObject().apply {
                put("time", it.time)
                put("speedInMetersPerSecond", it.speed.inMetersPerSecond)
            })
        }
        jsonObject.apply {
            put("startTime", record.startTime)
            put("endTime", record.endTime)
            put("startZoneOffset", record.startZoneOffset)
            put("endZoneOffset", record.endZoneOffset)
            put("id", record.metadata.id)
            put("device", record.metadata.device?.manufacturer)
            put("clientRecordId", record.metadata.clientRecordId)
            put("clientRecordVersion", record.metadata.clientRecordVersion)
            put("packageName", record.metadata.dataOrigin.packageName)
            put("lastModifiedTime", record.metadata.lastModifiedTime)
        }
        return jsonObject
    }

    /**
     * Re-reads five record types over the whole sync window and writes them as
     * {"records":[{window, zone, user, date, per-type arrays}]}. Any readRecords failure here
     * propagates to getSegmentsFromDistances' catch or the coroutine handler.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun sendJsonForLogs(
        healthConnectClient: HealthConnectClient,
        nowTime: Instant,
        now: Instant
    ) {
        Logger.d("GHCActivity", "-----------------------")
        val fullJsonObject = JSONObject()
        val jsonArray = JSONArray()
        val jsonObject = JSONObject()
        jsonObject.put("startTime", nowTime)
        jsonObject.put("endTime", now)
        jsonObject.put("timeZone", ZoneId.systemDefault().toString())
        jsonObject.put("userId", UserEvvolor.getInstance().id)
        jsonObject.put("date", Utils.dateFormatterServer.format(Date()))
        val distanceArray = JSONArray()
        healthConnectClient.readRecords(
            ReadRecordsRequest(
                recordType = DistanceRecord::class,
                timeRangeFilter = TimeRangeFilter.between(nowTime, now)
            )
        ).records.forEach {
            distanceArray.put(getAllFields(it))
        }
        val caloriesArray = JSONArray()
        healthConnectClient.readRecords(
            ReadRecordsRequest(
                recordType = TotalCaloriesBurnedRecord::class,
                timeRangeFilter = TimeRangeFilter.between(nowTime, now)
            )
        ).records.forEach {
            caloriesArray.put(getAllFields(it))
        }
        val hrArray = JSONArray()
        healthConnectClient.readRecords(
            ReadRecordsRequest(
                recordType = HeartRateRecord::class,
                timeRangeFilter = TimeRangeFilter.between(nowTime, now)
            )
        ).records.forEach {
            hrArray.put(getAllFields(it))
        }
        val speedArray = JSONArray()
        healthConnectClient.readRecords(
            ReadRecordsRequest(
                recordType = SpeedRecord::class,
                timeRangeFilter = TimeRangeFilter.between(nowTime, now)
            )
        ).records.forEach {
            speedArray.put(getAllFields(it))
        }
        val stepsArray = JSONArray()
         healthConnectClient.readRecords(
            ReadRecordsRequest(
                recordType = StepsRecord::class,
                timeRangeFilter = TimeRangeFilter.between(nowTime, now)
            )
        ).records.forEach {
            stepsArray.put(getAllFields(it))
        }
        jsonObject.put("distance_record", distanceArray)
        jsonObject.put("steps_records", stepsArray)
        jsonObject.put("calories_records", caloriesArray)
        jsonObject.put("speed_records", speedArray)
        jsonObject.put("hr_records", hrArray)
        jsonArray.put(jsonObject)
        fullJsonObject.put("records", jsonArray)
        saveHcActivityToFile(fullJsonObject)
    }

    /**
     * Deletes the copy of daily_wearable_activity.json in the app's files directory. It then
     * writes the new JSON through Logger into Logger's own root and sub directory under the same
     * name. endLoadingInBG(5) is the normal completion signal of a sync that was not skipped.
     */
    private fun saveHcActivityToFile(jsonObject: JSONObject) {
        Logger.d(TAG, "saveHcActivityToFile")
        val rootDir = Core.instance.context.filesDir
        val fileName = "$rootDir${File.separator}daily_wearable_activity.json"
        val file = File(fileName)
        Utils.deleteRecursive(file)
        Logger.getInstance().writeToLogFile(
            Core.instance.context,
            Logger.getInstance().rootDirectory,
            Logger.getInstance().subDirectory,
            "daily_wearable_activity.json",
            jsonObject.toString()
        )
        endLoadingInBG(5)
    }


    /**
     * One boundary of a distance record: its start (isEnd false) or its end (isEnd true).
     */
    class DistanceTimeStamp(val instant: Instant, val isEnd: Boolean)

    // Merges overlapping valid distance record intervals into continuous (start, end) periods
    @RequiresApi(Build.VERSION_CODES.O)
    private fun mergeTimeStamps(distanceRecords: ReadRecordsResponse<DistanceRecord>): MutableList<Pair<Instant, Instant>> {
        val ret = mutableListOf<Pair<Instant, Instant>>()
        Logger.d("$TAG:" + " unfiltered distanceRecords size", distanceRecords.records.size.toString())
        /**
         * Records below the speed threshold are dropped before their boundaries are collected.
         * sortedWith is stable, so boundaries at the same millisecond keep their list order, with
         * each record's start ahead of its end.
         */
        val distanceTimeStamps = distanceRecords
            .records.filter { isSpeedValid(it) }
            .flatMap {
                listOf(
                    DistanceTimeStamp(it.startTime, false),
                    DistanceTimeStamp(it.endTime, true)
                )
            }.sortedWith { t1, t2 ->
                when {
                    t1.instant.toEpochMilli() > t2.instant.toEpochMilli() -> 1
                    t1.instant.toEpochMilli() < t2.instant.toEpochMilli() -> -1
                    else -> 0
                }
            }
        Logger.d("$TAG:" + " distanceTimeStamps size", distanceTimeStamps.size.toString())
        /**
         * The counters are never reset; a period closes whenever the cumulative ends catch up with
         * the cumulative starts. Example: A 10:00–10:10, B 10:05–10:20 and C 10:30–10:40 give the
         * periods (10:00, 10:20) and (10:30, 10:40).
         */
        var starts = 0
        var ends = 0
        var first: DistanceTimeStamp? = null
        for (distanceTimeStamp in distanceTimeStamps) {
            if (distanceTimeStamp.isEnd) {
                ends++
                if (starts == ends) {
                    // Records that only touch are merged only if the later record's start sorts
                    // before the earlier one's end. With A ending at 10:10 and B starting at
                    // 10:10, listing A first gives two periods, and listing B first gives one.
                    val period = Pair(first!!.instant, distanceTimeStamp.instant)
                    ret.add(period)
                    first = null
                }
            } else {
                starts++
                if (first == null) {
                    first = distanceTimeStamp
                }
            }
        }
        return ret
    }


    /**
     * Keeps a distance record only if its average speed is above 0.1 m/s. Example: 50 m over 600 s
     * gives 0.083, so the record is dropped, and 100 m over 600 s gives 0.167, so it is kept. A
     * zero-length record with positive distance gives Infinity and is kept, while zero distance in
     * zero time gives NaN and is dropped.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun isSpeedValid(distanceRecord: DistanceRecord): Boolean {
        val duration =
            (distanceRecord.endTime.toEpochMilli() - distanceRecord.startTime.toEpochMilli()) / 1000.0
        val avgSpeed = distanceRecord.distance.inMeters / duration
        val isValid = avgSpeed > 0.1
        Logger.d(
            "$TAG:isSpeedValid", "record: ${distanceRecord.metadata.device}, start: ${distanceRecord.startTime}, end: ${distanceRecord.endTime}, " +
            "total: $duration, avg: $avgSpeed, isValid: $isValid"
        )
        return isValid
    }

    /**
     * Runs on Schedulers.single. If today exists, its tracked sessions are appended to its
     * sessions, its activity is assigned from trackedActivity, and every metric is flagged dirty
     * and invalidated. saveToday runs even when today is null.
     */
    private fun populateTrackedActivity() {
        Completable.fromAction {
            val activity = DaysActivityManager.instance.today
            activity?.let {
                it.sessions.addAll(it.trackedSessions)
                it.activity = it.trackedActivity
                it.activity.isDurationDirty = true
                it.activity.isStepsDirty = true
                it.trackedActivity.isStepsDirty = true
                it.activity.isContinuitiesDirty = true
                it.activity.isDistanceDirty = true
                it.activity.isCaloriesDirty = true
                it.activity_source = HealthConnectConsts.currentSource
                it.invalidateDuration()
                it.invalidateContinuities()
                it.invalidateSteps()
                it.invalidateDistance()
                it.invalidateCalories()
            }
            DaysActivityManager.instance.saveToday()
        }.subscribeOn(Schedulers.single()).subscribe({
            Logger.d(TAG, "populateTrackedActivity Saved")
        }, { t ->
            Logger.e(TAG, "populateTrackedActivity Failed", t)
        })

    }



    /**
     * Empties today's sessions and activity, flags every metric dirty and invalidates them, then
     * saves. It shares Schedulers.single with populateTrackedActivity, so the two run in the order
     * they are called.
     */
    private fun deleteTodaysActivity() {
        Completable.fromAction {
            val activity = DaysActivityManager.instance.today
            activity?.let {
                it.sessions.clear()
                it.activity.clear()
                it.activity.isDurationDirty = true
                it.activity.isStepsDirty = true
                it.trackedActivity.isStepsDirty = true
                it.activity.isContinuitiesDirty = true
                it.activity.isDistanceDirty = true
                it.activity.isCaloriesDirty = true
                it.invalidateDuration()
                it.invalidateContinuities()
                it.invalidateSteps()
                it.invalidateDistance()
                it.invalidateCalories()
            }
            DaysActivityManager.instance.saveToday()
        }.subscribeOn(Schedulers.single()).subscribe({
            Logger.d(TAG, "deleteTodaysActivity Saved")
        }, { t ->
            Logger.e(TAG, " deleteTodaysActivity Failed", t)
        })

    }


    /**
     * Requests a changes token for steps, active calories, speed, total calories and distance. It
     * then follows that token through processChanges and returns the last token reached, which the
     * caller compares with the stored one.
     */
    private suspend fun getChangesToken(healthConnectClient: HealthConnectClient): String {
        var token = healthConnectClient.getChangesToken(
            ChangesTokenRequest(
                recordTypes = setOf(
                    StepsRecord::class,
                    ActiveCaloriesBurnedRecord::class,
                    SpeedRecord::class,
                    TotalCaloriesBurnedRecord::class,
                    DistanceRecord::class
                )
            )
        )
        token = processChanges(healthConnectClient, token)
        Logger.d("HealthConnect", "nextChangesToken : $token")
        return token
    }

    /**
     * Changes are only logged, never applied. The loop keeps the latest nextChangesToken and
     * fetches again while hasMore is true, so the returned token points past every change
     * delivered.
     */
    private suspend fun processChanges(
        healthConnectClient: HealthConnectClient,
        token: String
    ): String {
        var nextToken = token
        var response = healthConnectClient.getChanges(nextToken)
        while (true) {
            for (change in response.changes) {
                if (change is UpsertionChange) {
                    Logger.d("HealthConnect", "UpsertionChange - change: $change")
                    Logger.d("HealthConnect", "UpsertionChange changed id: " + change.record)
                    continue
                }
                if (change is DeletionChange) {
                    Logger.d("HealthConnect", "DeletionChange - change: $change")
                    Logger.d("HealthConnect", "DeletionChange changed id: " + change.recordId)
                }
            }
            nextToken = response.nextChangesToken
            if (!response.hasMore) {
                break
            }
            response = healthConnectClient.getChanges(nextToken)
        }
        return nextToken
    }

    companion object
}
