/*
 * Holds one day's activity record as Gson-mapped fields, with two parallel sets of totals:
 * `activity`, built from `sessions` and manual activities, and `trackedActivity`, built from
 * `trackedSessions`. Derived figures such as active minutes, steps, distance, calories and
 * continuities are cached on the ActivityEntity. Each public getter first calls an invalidate
 * method, which recomputes a figure only while its dirty flag is set and then clears the flag.
 * Code that changes sessions, segments or manual activities must set the matching flags back to
 * true, or readers keep getting the old cached totals. A segment counts toward any total only when
 * its `valid` string reads as "true".
 */
package com.evvolor.activityrecognition.entities

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.activityDetection.ActivityType
import com.evvolor.activityrecognition.dailyActivity.activityfilter.DailyActivityFilterBySteps
import com.evvolor.activityrecognition.utils.ActivityEntityUtils
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.core.utils.Utils
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

class DayActivityEntity {
    @SerializedName("date")
    var date: String? = null

    @SerializedName("people_like_me")
    var people_like_me: Double = 0.0

    @SerializedName("record_week_start_date")
    var record_week_start_date: String? = null

    @SerializedName("activity_type_id")
    var activity_type_id: Int = 1

    @SerializedName("agg_level_id")
    var agg_level_id: Int = 1

    @SerializedName("activity")
    var activity: ActivityEntity = ActivityEntity()

    @SerializedName("tracked_activity")
    var trackedActivity: ActivityEntity = ActivityEntity()

    @SerializedName("sessions")
    var sessions: CopyOnWriteArrayList<SessionEntity> = CopyOnWriteArrayList()

    @SerializedName("tracked_sessions")
    var trackedSessions: CopyOnWriteArrayList<SessionEntity> = CopyOnWriteArrayList()

    @SerializedName("activity_source")
    var activity_source: String = HealthConnectConsts.currentSource

    /**
     * Reading this getter can change state: it refreshes both entities first, which walks every
     * segment of every session when a duration flag is set.
     */
    val active_time: Float get(){
        invalidateDuration()
        return activity.active_time
    }
    @Synchronized
    fun invalidateDuration() {
        // invalidate untracked activity
        invalidateDuration(activity, sessions)
        // invalidate tracked activity
        invalidateDuration(trackedActivity, trackedSessions)
    }

    /**
     * Per-type minutes are rebuilt from scratch only while isDurationDirty is set, and the manual
     * total only while manualDurationDirty is set. If either was rebuilt, the combined totals and
     * the goal flag are derived again.
     */
    private fun invalidateDuration(
        activity: ActivityEntity,
        sessions: CopyOnWriteArrayList<SessionEntity>
    ) {
        var activityUpdated = false
        if (activity.isDurationDirty) {
            // The sums restart at zero; without this reset, each repeated invalidation would add
            // the same segments again.
            activity.walking_active_time = 0f
            activity.running_active_time = 0f
            activity.cycling_active_time = 0f
            for (session in sessions) {
                for (segment in session.segments) {
                    if (!segment.isValid()) continue
                    addSegmentDurationToActivity(activity, segment)
                }
            }
            activity.isDurationDirty = false
            activityUpdated = true
        }

        // Calculate Manual Activity Minutes
        if (activity.manualDurationDirty) {
            var manualActivityTotal = 0
            for (manualActivity in activity.manualActivities) {
                // convertedManualActivity is an Int truncated by FloatToIntAdapter when read, so a
                // JSON value of 12.9 adds 12 minutes here.
                manualActivityTotal += manualActivity.convertedManualActivity
            }
            activity.manualActivityTotal = manualActivityTotal
            activityUpdated = true
            activity.manualDurationDirty = false
        }

        // Runs even if only one side changed, because total_time and active_time combine tracked
        // and manual minutes.
        if (activityUpdated) {
            updateTotalActiveTime(activity, sessions)
        }
    }

    private fun updateTotalActiveTime(
        activity: ActivityEntity,
        sessions: CopyOnWriteArrayList<SessionEntity>
    ) {
        val trackedActivityMinutes: Float =
            activity.walking_active_time + activity.running_active_time + activity.cycling_active_time
        // toInt truncates: walking 10.4 + running 5.3 + cycling 0 gives 15.7 minutes, stored here
        // as 15, while total_time below keeps 15.7.
        activity.trackedActivityTotal = trackedActivityMinutes.toInt()
        // total time in minutes: tracked activity plus manual activity
        val totalTimeAfterFilter: Float = trackedActivityMinutes + activity.manualActivityTotal

        // Calculate overlapped activity time before adding to total
        val totalOverlapTime: Float =
            ActivityEntityUtils.calculateTotalOverlapTime(
                sessions.toMutableList(),
                activity.manualActivities.toMutableList()
            )

        // Worked case: 15.7 tracked + 20 manual gives total_time 35.7; with 5 overlapping minutes,
        // active_time becomes 30.7.
        activity.total_time = totalTimeAfterFilter
        activity.overlap_time = totalOverlapTime

        // The reason why we minus total overlapped activity time is that we don't want to compute 2 activity in the same time.
        // Because 1min manual activity and 1min tracked activity is 1min actual. Not 2min.
        activity.active_time = totalTimeAfterFilter - totalOverlapTime

        // A binary 1 or 0 rather than a count; with goal 0, any active_time of zero or more counts
        // as met.
        activity.dailyGoalMetCount = if (activity.active_time >= activity.goal) 1 else 0
    }

    /**
     * Starts from the stored duration in seconds converted to minutes, then replaces it with end
     * minus start when both strings parse. For example, 09:00:00 to 09:12:30 gives 750 s, or 12.5
     * minutes. A parse failure, including a null string, keeps the stored value and only prints
     * the stack trace.
     */
    private fun addSegmentDurationToActivity(
        activity: ActivityEntity,
        s: SessionEntity.SegmentEntity
    ) {
        var duration = s.duration / 60.0f
        try {
            val endTime: Long = Utils.activityDateFormat.parse(s.end_time).time
            val startTime: Long = Utils.activityDateFormat.parse(s.start_time).time
            duration = (TimeUnit.MILLISECONDS.toSeconds(endTime - startTime)) / 60.0f
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val activityType = ActivityType.parse(s.activity_type)
        // Only walk, run and cycle segments add minutes; any other type is ignored and never
        // reaches active time.
        when (activityType) {
            ActivityType.WALK -> activity.walking_active_time += duration
            ActivityType.RUN -> activity.running_active_time += duration
            ActivityType.CYCLE -> activity.cycling_active_time += duration
            else -> {}
        }
    }

    val distance: Double get(){
        invalidateDistance()
        return activity.totalDistance
    }

    val calories: Double get(){
        invalidateCalories()
        return activity.totalCalories
    }

    val steps: Int get(){
        invalidateSteps()
        return activity.steps
    }

    /**
     * Tracked steps are always recounted. Untracked steps are recounted only when Health Connect
     * is not in use; otherwise activity.steps keeps whatever value was last set or deserialized.
     */
    @Synchronized
    fun invalidateSteps() {
        invalidateSteps(trackedActivity, trackedSessions)
        if (!HealthConnectConsts.isUsingHealthConnect) {
            invalidateSteps(activity, sessions)
        }
    }

    /**
     * Collects segments from all sessions, keeps the valid ones and sums their step counts, so
     * invalid segments add nothing and no sessions gives 0.
     */
    @Synchronized
    fun invalidateSteps(
        activityEntity: ActivityEntity,
        sessions: CopyOnWriteArrayList<SessionEntity>
    ) {
        if (activityEntity.isStepsDirty) {
            val segments: MutableList<SessionEntity.SegmentEntity> =
                ArrayList<SessionEntity.SegmentEntity>()
            for (session in sessions) {
                segments.addAll(session.segments)
            }

            val validSegments: MutableList<SessionEntity.SegmentEntity> =
                ArrayList<SessionEntity.SegmentEntity>()
            for (s in segments) {
                if (s.isValid()) validSegments.add(s)
            }
            var steps = 0
            for (validSegment in validSegments) {
                steps += validSegment.steps
            }
            activityEntity.steps = steps
            activityEntity.isStepsDirty = false
        }
    }

    /**
     * This wrapper is not synchronized itself, but the overload it calls is and locks the same
     * object. It only ever refreshes `activity`.
     */
    fun invalidateDistance(){
        return invalidateDistance(activity, sessions)
    }

    @Synchronized
    private fun invalidateDistance(
        activity: ActivityEntity,
        sessions: CopyOnWriteArrayList<SessionEntity>
    ) {
        if (activity.isDistanceDirty) {
            val segments: MutableList<SessionEntity.SegmentEntity> =
                ArrayList<SessionEntity.SegmentEntity>()
            for (session in sessions) {
                segments.addAll(session.segments)
            }

            val validSegments: MutableList<SessionEntity.SegmentEntity> =
                ArrayList<SessionEntity.SegmentEntity>()
            for (s in segments) {
                if (s.isValid()) validSegments.add(s)
            }
            var totalDistance = 0.0
            for (validSegment in validSegments) {
                totalDistance += validSegment.distance
            }
            activity.totalDistance = totalDistance
            activity.isDistanceDirty = false
        }
    }

    /**
     * As with distance, only `activity` is refreshed; trackedActivity.totalCalories is never
     * recomputed in this class.
     */
    fun invalidateCalories(){
        return invalidateCalories(activity, sessions)
    }

    @Synchronized
    private fun invalidateCalories(
        activity: ActivityEntity,
        sessions: CopyOnWriteArrayList<SessionEntity>
    ) {
        if (activity.isCaloriesDirty) {
            val segments: MutableList<SessionEntity.SegmentEntity> =
                ArrayList<SessionEntity.SegmentEntity>()
            for (session in sessions) {
                segments.addAll(session.segments)
            }
            val validSegments: MutableList<SessionEntity.SegmentEntity> =
                ArrayList<SessionEntity.SegmentEntity>()
            for (s in segments) {
                if (s.isValid()) validSegments.add(s)
            }
            var totalCalories = 0.0
            for (validSegment in validSegments) {
                totalCalories += validSegment.calories
            }
            activity.totalCalories = totalCalories
            activity.isCaloriesDirty = false
        }
    }

    val continuityFrequencyMet: Int
        get() {
            invalidateContinuities()
            return activity.continuityFrequencyMet
        }

    /**
     * Refreshes both entities, each under the synchronized overload, in a fixed order: untracked
     * first, then tracked.
     */
    fun invalidateContinuities() {
        invalidateContinuities(activity)
        invalidateContinuities(trackedActivity)
    }

    @Synchronized
    private fun invalidateContinuities(activity: ActivityEntity) {
        if (activity.isContinuitiesDirty) {
            // getContinuities receives the whole day, not the entity being refreshed, so both
            // calls pass the same day object; only the length goal used for the frequency count
            // comes from the entity.
            activity.continuities = ActivityUtils.getContinuities(this)
            activity.continuityFrequencyMet = ActivityUtils.getContinuityFrequencyMet(
                activity.continuityLengthGoal,
                activity.continuities
            )
            activity.isContinuitiesDirty = false
        }
    }


    /**
     * Cached totals for one set of sessions, plus the flags that say which totals are stale. The
     * flags start true, so a new entity computes everything on first read, and they are serialized
     * with the totals.
     */
    class ActivityEntity {
        @SerializedName("active_time")
        var active_time: Float = 0f

        @SerializedName("continuity_met")
        var continuityFrequencyMet: Int = 0

        @SerializedName("continuity_goal")
        var continuityLengthGoal: Int = 0

        @SerializedName("continuity_frequency")
        var continuity_frequency: Int = 0

        @SerializedName("cycling_active_time")
        var cycling_active_time: Float = 0f

        @SerializedName("daily_goal_met_count")
        var dailyGoalMetCount = 0

        @SerializedName("goal")
        var goal = 0

        @SerializedName("manual_activity_total")
        var manualActivityTotal = 0

        @SerializedName("overlap_time")
        var overlap_time = 0f

        @SerializedName("program")
        var program: Int = 0

        @SerializedName("running_active_time")
        var running_active_time: Float = 0f

        @SerializedName("steps")
        var steps = 0

        @SerializedName("target_daily_goal_met")
        var targetDailyGoalMet = 0

        @SerializedName("total_calories")
        var totalCalories = 0.0

        @SerializedName("total_distance")
        var totalDistance = 0.0

        // total_time = tracked activity time + manualActivityTotal
        @SerializedName("total_time")
        var total_time: Float = 0f

        // Tracked activity total in minutes, updated when the duration is invalidated
        @SerializedName("tracked_activity_total")
        @JsonAdapter(FloatToIntAdapter::class)
        var trackedActivityTotal: Int = 0

        @SerializedName("walking_active_time")
        var walking_active_time: Float = 0f

        @SerializedName("continuities")
        var continuities: MutableList<ContinuityEntity> = ArrayList<ContinuityEntity>()


        /**
         * These accessors lock the ActivityEntity itself, a different monitor from the day
         * object's synchronized methods. manualDurationDirty has no such accessors.
         */
        @SerializedName("durationDirty")
        @get:Synchronized
        @set:Synchronized
        var isDurationDirty: Boolean = true

        @SerializedName("manualDurationDirty")
        var manualDurationDirty: Boolean = true

        @SerializedName("stepsDirty")
        @get:Synchronized
        @set:Synchronized
        var isStepsDirty: Boolean = true

        @SerializedName("distanceDirty")
        @get:Synchronized
        @set:Synchronized
        var isDistanceDirty: Boolean = true

        @SerializedName("caloriesDirty")
        @get:Synchronized
        @set:Synchronized
        var isCaloriesDirty: Boolean = true

        @SerializedName("continuitiesDirty")
        @get:Synchronized
        @set:Synchronized
        var isContinuitiesDirty: Boolean = true

        /**
         * This property has no backing field and no SerializedName, so Gson does not write it. An
         * explicit continuity_frequency above 0 wins; otherwise the value is goal divided by
         * length with integer division, so goal 25 and length 10 give 2. A length of 0 gives 0,
         * which avoids a division by zero. Setting it to 0 makes the derived value apply again.
         */
        var continuityFrequencyGoal: Int
            get() {
            if(continuity_frequency > 0){
                return continuity_frequency
            }else if(continuityLengthGoal==0){
                return 0
            }else {
                return this.goal/continuityLengthGoal
            }
        }
            set(continuityFrequency) {
                continuity_frequency = continuityFrequency
            }

        @SerializedName("manual_activities")
        var manualActivities:MutableList<ManualActivity> = mutableListOf()

        /**
         * Of these fields, only convertedManualActivity is summed into manualActivityTotal by the
         * duration code above.
         */
        class ManualActivity{
            @SerializedName("activity_effort_id")
            var activityEffortId: Int = 0

            @SerializedName("activity_type_id")
            var activityTypeId: Int = 0

            @SerializedName("average_steps_per_minute")
            var averageStepsPerMinute: Float = 0f

            @SerializedName("configuration_version")
            var configurationVersion: Int = 0

            @SerializedName("converted_manual_activity")
            @JsonAdapter(FloatToIntAdapter::class)
            var convertedManualActivity: Int = 0

            @SerializedName("duration")
            var duration: Int = 0

            @SerializedName("reported_at")
            var reportedAt: String? = null

            @SerializedName("start")
            var start: String? = null

            @SerializedName("name")
            var name: String = ""
        }

        class ContinuityEntity {
            @SerializedName("cycling_time")
            var cycling_time: Float = 0f

            @SerializedName("running_time")
            var running_time: Float = 0f

            @SerializedName("timestamp")
            @JsonAdapter(TimestampAdapter::class)
            var timestamp: Long = 0

            @SerializedName("total_time")
            var total_time: Float = 0f

            @SerializedName("walking_time")
            var walking_time: Float = 0f
        }

        /**
         * Takes DailyActivityFilterBySteps.activityFilterType when the entity is constructed, and
         * is written out with it.
         */
        @SerializedName("activity_filter_type")
        private val activity_filter_type = DailyActivityFilterBySteps.activityFilterType

        /**
         * The dirty flags, distance, calories and manual totals are left unchanged, so the next
         * getter recomputes a figure only if its flag is already set.
         */
        fun clear() {
            steps = 0
            active_time =
                0f // goal and program are kept
            cycling_active_time = 0f
            running_active_time = 0f
            walking_active_time = 0f
        }
    }

    /**
     * The session's own timestamp goes through TimestampAdapter; all per-segment figures come from
     * the segments list.
     */
    class SessionEntity {
        @SerializedName("timestamp")
        @JsonAdapter(TimestampAdapter::class)
        var timestamp: Long = 0

        @SerializedName("segments")
        var segments: CopyOnWriteArrayList<SegmentEntity> = CopyOnWriteArrayList()


        class SegmentEntity {
            @SerializedName("activity_type")
            var activity_type: Int = 0

            @SerializedName("average_speed")
            var average_speed: Int = 0

            @SerializedName("calories")
            var calories: Double = 0.0

            @SerializedName("distance")
            var distance: Double = 0.0

            // duration in seconds, clamped to 0..3 hours
            @SerializedName("duration")
            var duration: Float = 0f
                set(duration) {
                    // The clamp applies only through this setter, so -5 becomes 0 and 12000
                    // becomes 10800. Gson writes the backing field directly, so values read from
                    // JSON are not clamped.
                    field = min(max(0f, duration), TimeUnit.HOURS.toSeconds(3).toFloat())
                }


            @SerializedName("endTimeInMillis")
            var endTimeInMillis: Long = 0
                get() {
                    var endTimeInMillis = field
                    // A value of 0 means unset, so the getter falls back to parsing end_time. If
                    // that string is null or fails to parse, 0 is returned.
                    if (endTimeInMillis == 0L) {
                        try {
                            endTimeInMillis = Utils.activityDateFormat.parse(end_time).time
                        } catch (ignore: Exception) {
                        }
                    }
                    return endTimeInMillis
                }
                set(endTimeInMillis) {
                    field = endTimeInMillis
                    // Keeps end_time in step with the millis. end_time has a private setter, so
                    // outside this class it changes only through here or through Gson.
                    this.end_time = Utils.activityDateFormat.format(Date(endTimeInMillis))
                }

            @SerializedName("end_time")
            var end_time: String? = null
                private set

            @SerializedName("location_end")
            var location_end: LocationEntity? = null

            @SerializedName("location_start")
            var location_start: LocationEntity? = null

            @SerializedName("startTimeInMillis")
            var startTimeInMillis: Long = 0
                get() {
                    var startTimeInMillis = field
                    // Same fallback as endTimeInMillis: 0 triggers parsing of start_time, and 0 is
                    // returned if parsing fails.
                    if (startTimeInMillis == 0L) {
                        try {
                            startTimeInMillis = Utils.activityDateFormat.parse(start_time).time
                        } catch (ignore: Exception) {
                        }
                    }
                    return startTimeInMillis
                }
                set(startTimeInMillis) {
                    field = startTimeInMillis
                    // Records the default zone's offset, in milliseconds, in effect at the start
                    // instant, before the start is formatted.
                    this.timeZoneOffset =
                        TimeZone.getDefault().getOffset(startTimeInMillis)
                    this.start_time =
                        Utils.activityDateFormat.format(Date(startTimeInMillis))
                }

            @SerializedName("start_time")
            var start_time: String? = null
                private set

            @SerializedName("steps")
            var steps: Int = 0

            @SerializedName("timeZoneOffset")
            private var timeZoneOffset = 0

            @SerializedName("timestamp")
            @JsonAdapter(TimestampAdapter::class)
            var timestamp: Long = 0

            @SerializedName("locations")
            private var locations: CopyOnWriteArrayList<LocationEntity> = CopyOnWriteArrayList()

            fun getLocations(): List<LocationEntity> {
                return locations
            }

            // A string rather than a Boolean, so that states such as "false_ratio" can be stored
            // alongside "true" and "false".
            @SerializedName("valid")
            var valid: String? = "true"

            fun isValid(): Boolean {
                // Kotlin's toBoolean is true only for "true" ignoring case, so null, "false" and
                // "false_ratio" all count as invalid.
                return valid.toBoolean()
            }

            val isFalseRatio: Boolean
                get() = valid?.equals("false_ratio", ignoreCase = true) ?: false

            // Uses the same fallback as addSegmentDurationToActivity: stored seconds converted to
            // minutes, replaced by the parsed end minus start when both strings parse.
            val durationMinutes: Float
                get() {
                    var duration = duration / 60.0f
                    try {
                        val endTime = Utils.activityDateFormat.parse(this.end_time).time
                        val startTime = Utils.activityDateFormat.parse(this.start_time).time
                        duration = (TimeUnit.MILLISECONDS.toSeconds(endTime - startTime)) / 60.0f
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return duration
                }
        }
    }

    /**
     * Lets fields declared as Int accept fractional JSON numbers. nextDouble also parses numeric
     * strings, and toInt truncates toward zero, so 12.9 reads as 12 and -1.5 as -1.
     */
    inner class FloatToIntAdapter : TypeAdapter<Int>() {
        override fun write(out: JsonWriter?, value: Int?) {
            out?.value(value)
        }
        override fun read(`in`: JsonReader): Int {
            return `in`.nextDouble().toInt()
        }
    }
    /**
     * Reads timestamps written either as integers or as decimals, in number or string form.
     */
    inner class TimestampAdapter : TypeAdapter<Long>() {
        override fun write(out: JsonWriter?, value: Long?) {
            out?.value(value)
        }

        override fun read(reader: JsonReader): Long {
            // nextString also returns a JSON number token as text, so both 1700000000000 and
            // "1700000000000" arrive here as the same string.
            val value = reader.nextString()
            return (
                try {
                    // An integer string is used as is; failing that, a decimal is rounded, so
                    // "1699999999999.6" gives 1700000000000. Anything else falls through to 0.
                    value.toLongOrNull() ?: value.toDoubleOrNull()?.roundToLong()
                }catch (e: NumberFormatException){
                    0L
                }
            ) ?: 0L
        }
    }
}
