/*
 * Builds the activity sync POST. It loads day records from the last sync date through today, drops
 * segments that fail isValid and any session left with none, and rebuilds each day as a copy with
 * recomputed totals. The copies are serialized with the user's id and token. Subclasses change
 * which days are sent, and the edit and delete flags, by overriding the protected properties.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.dailyActivity.ActivitiesUtils
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.entities.DayActivityEntity.SessionEntity
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

open class ActivityRequest : ApiRequest<JSONObject>() {
    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject?> {
        Logger.i("ActivityRequest", "getCall")
        val body = JSONObject()
        val userEvvolor = UserEvvolor.getInstance()
        // The overridable property is read once, so the database query runs once per call.
        val daysActivityEntities = dayActivityEntities
        val daysActivity = ArrayList<DayActivityEntity?>()
        for (day in daysActivityEntities) {
            Logger.i("ActivityRequest", day.date + " #1")
            // Holding each day's monitor while copying means any other code that synchronizes on
            // the same day object waits until the copy is built.
            synchronized(day) {
                Logger.i("ActivityRequest", day.date + " #2")
                // to allow multi-threading insert and edit sessions
                val sessions = CopyOnWriteArrayList<SessionEntity>()
                for (session in day.sessions) {
                    val segments: CopyOnWriteArrayList<SessionEntity.SegmentEntity> =
                        CopyOnWriteArrayList<SessionEntity.SegmentEntity>()
                    for (segment in session.segments) {
                        if (segment.isValid()) {
                            segments.add(segment)
                        }
                    }
                    // if session does not have valid segments we should ignore it from sending to server
                    if (segments.size > 0) {
                        // The copy keeps only the filtered segments and the timestamp, and every
                        // other session field keeps its default.
                        val validSession = SessionEntity()
                        validSession.segments = segments
                        validSession.timestamp = session.timestamp
                        sessions.add(validSession)
                    }
                }

                // A program of 0 is filled in from the continuity frequency goal, e.g. goal 3
                // gives 2 and goal 0 gives 1. This writes to the stored day's activity object,
                // which validDay then shares by reference.
                if (day.activity.program == 0) {
                    day.activity.program = if (day.activity.continuityFrequencyGoal > 0) 2 else 1
                }

                // Building a new day leaves the stored day's own sessions list untouched.
                val validDay = DayActivityEntity()
                validDay.activity_source = HealthConnectConsts.currentSource
                validDay.activity = day.activity
                validDay.trackedActivity = day.trackedActivity
                validDay.activity_type_id = day.activity_type_id
                validDay.agg_level_id = day.agg_level_id
                validDay.date = day.date
                validDay.people_like_me = day.people_like_me
                validDay.record_week_start_date = day.record_week_start_date
                validDay.sessions = sessions
                // These run after sessions are replaced, so they work on the filtered sessions
                // only.
                validDay.invalidateDuration()
                validDay.invalidateContinuities()
                validDay.invalidateSteps()
                daysActivity.add(validDay)
            }
            Logger.i("ActivityRequest", day.date + " #3")
        }
        // Gson serializes the list, and the result is re-parsed into a JSONArray so it can be
        // embedded in the org.json body.
        val type = object : TypeToken<List<DayActivityEntity?>?>() {}.type
        val daysActivityList =
            Gson().toJson(daysActivity, type)
        body.put("days_activity", JSONArray(daysActivityList))

        // edit flag to determine if the request only edit existing records
        body.put("edit", isEdit)
        body.put("delete", isDelete)
        body.put("context", ActivitiesUtils.context)
        body.put("identity_number", userEvvolor.getId())
        body.put("access_token", userEvvolor.token)
        // Always sent as "0" by this request.
        body.put("first_week_sync", "0")
        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("/user/activity2", createRequestBody(body))
    }

    override fun requestOnWorkerThread(): Boolean {
        return true
    }

    protected open val dayActivityEntities: List<DayActivityEntity>
        protected get() {
            val dailyActivityDao = DailyActivityDatabase.getInstance()
                .dailyActivity()
            // With no recorded sync date, the range starts and ends at today.
            var lastSyncDate = UserEvvolor.getInstance().lates_sync_date
            if (lastSyncDate == null) {
                lastSyncDate = Utils.dateFormatterServer.format(Date())
            }
            val todayDate = Utils.dateFormatterServer.format(Date())
            val daysActivityEntity = dailyActivityDao
                .getDaysActivityRangeByDateSync(lastSyncDate, todayDate)
            return daysActivityEntity
        }

    /**
     * False by default, and subclasses override it to mark edit requests.
     */
    protected open val isEdit: Boolean
        get() = false

    /**
     * False by default, and subclasses override it to mark delete requests.
     */
    protected open val isDelete: Boolean
        get() = false

    companion object
}
