/*
 * Keeps daily activity entities in memory in two lists: a short window of recent days, newest
 * first, and an optional full history loaded from DailyActivityDatabase on demand. The window is
 * filled by initDaysActivity or lazily by restoreFromCache, which today, get and all call first
 * when it is still null; isEmpty, add, saveToday and saveDay assume it is already set. Range
 * requests are answered from the window when its oldest entry reaches back far enough, otherwise
 * from the full history, which all brings up to date by splicing window entries onto its front.
 * Writes go through DailyActivityDbHelper, and a stale or empty cache triggers
 * UserActivityManager.addMissingActivityEntities().
 */
package com.evvolor.activityrecognition.dailyActivity

import android.util.Log

import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.model.ProgramVersion
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.utils.UserActivityManager
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min

/**
 * Private constructor; the single instance comes from getInstance.
 */
class DaysActivityManager private constructor() {
    /**
     * Used only for writes; all reads go straight to DailyActivityDatabase.
     */
    private val dailyActivityDbHelper = DailyActivityDbHelper()
    /**
     * Recent-days window, index 0 the newest day and the last element the oldest; null until
     * initDaysActivity or restoreFromCache runs. Copy-on-write lets readers iterate while add
     * inserts without a ConcurrentModificationException.
     */
    private var days_activity: CopyOnWriteArrayList<DayActivityEntity>? = null
    /**
     * Full history in the same newest-first order, guarded by allDaysMutex in get and all.
     * initDaysActivity stores the caller's list itself rather than a copy, and mergedLists changes
     * it in place.
     */
    private var mAllDaysActivity: MutableList<DayActivityEntity>? = null
    private val allDaysMutex = Any()

    companion object {
        // Volatile plus the second null check inside synchronized gives double-checked locking, so
        // threads racing on first access create one instance.
        @Volatile
        private var sInstance: DaysActivityManager? = null

        val instance: DaysActivityManager
            // Lets Java callers use instance() as well as getInstance().
            @JvmName("instance") get() = getInstance()

        @JvmStatic
        fun getInstance(): DaysActivityManager {
            return sInstance ?: synchronized(this) {
                sInstance ?: DaysActivityManager().also { sInstance = it }
            }
        }

        // Day number within the current week, 1 to 7. Calendar numbers Sunday 1 through Saturday
        // 7; when the user's iso_start_date equals Calendar.SUNDAY the value shifts so Monday is 1
        // and Sunday 7, e.g. Wednesday (Calendar 4) gives 3.
        private val dayOfThisWeek: Int
            get() {
                var dayOfWeek = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
                val userEvvolor = UserEvvolor.getInstance()
                if (userEvvolor.iso_start_date == Calendar.SUNDAY) {
                    dayOfWeek = if (dayOfWeek == Calendar.SUNDAY)
                        7
                    else dayOfWeek - 1
                }
                return dayOfWeek
            }
    }

    /**
     * Expects entities newest first. The window keeps the first 14 + dayOfThisWeek entries, e.g.
     * 17 on a day numbered 3, or all of them if fewer.
     */
    fun initDaysActivity(entities: MutableList<DayActivityEntity>) {
        val initDaysActivity = ArrayList<DayActivityEntity>()
        val maxIndex =
            14 + dayOfThisWeek // Today included
        val min =
            min(maxIndex.toDouble(), entities.size.toDouble()).toInt()
        for (i in 0 until min) initDaysActivity.add(entities[i])
        days_activity = CopyOnWriteArrayList(initDaysActivity)
        mAllDaysActivity = entities
    }

    fun saveToday() {
        // Throws if the window was never set, and an empty window skips the save. Reading today
        // may also call addMissingActivityEntities before the write.
        if (days_activity!!.size > 0) {
            val today = today
            if (today != null) {
                dailyActivityDbHelper.insertOrUpdateDayActivity(today)
            }
        }
    }

    fun saveDay(dayActivity: DayActivityEntity?) {
        // Same window guard as saveToday; a null day is ignored.
        if (days_activity!!.size > 0) {
            if (dayActivity != null) {
                dailyActivityDbHelper.insertOrUpdateDayActivity(dayActivity)
            }
        }
    }

    fun saveDaysActivity(newDaysActivity: List<DayActivityEntity?>?) {
        // A null list is a no-op; null elements are dropped before the batch insert.
        if (newDaysActivity != null) {
            val list: MutableList<DayActivityEntity> = ArrayList()
            for (dayActivity in newDaysActivity) if (dayActivity != null) list.add(dayActivity)
            dailyActivityDbHelper.addDaysActivity(list)
        }
    }

    /**
     * Synchronized on the instance, the same monitor as lastCachedDay and both query methods, so
     * the nested lastCachedDay read re-enters it.
     */
    @get:Synchronized
    val today: DayActivityEntity?
        get() {
            if (days_activity == null) {
                restoreFromCache()
            }
            try {
                // Formatting and reparsing drops whatever the server format does not carry, so
                // todayMillis compares with cached dates parsed by the same formatter.
                val dateServer =
                    Utils.dateFormatterServer.format(Date())
                val today = Utils.dateFormatterServer.parse(dateServer)
                val todayMillis = today!!.time
                val lastCachedDay = lastCachedDay
                val lastCachedDayMillis =
                    if (lastCachedDay != null) Utils.dateFormatterServer.parse(lastCachedDay.date).time else null
                // A newest cached day older than today means days are missing, so they are
                // requested; the return then reads lastCachedDay again instead of reusing the
                // local value.
                if (lastCachedDayMillis != null && todayMillis > lastCachedDayMillis) {
                    UserActivityManager.addMissingActivityEntities()
                }
            } catch (e: ParseException) {
                // A parse failure only logs; the cached day is still returned.
                e.printStackTrace()
            }
            return lastCachedDay
        }

    /**
     * With no window it reads the newest row straight from the database without filling the
     * window, requesting missing entities when the table is empty and
     * ProgramVersion.programVersion is set. With a window it returns entry 0, or null after
     * requesting missing entities when the window is empty.
     */
    @get:Synchronized
    val lastCachedDay: DayActivityEntity?
        get() {
            if (days_activity == null) {
                val dailyActivityDatabase = DailyActivityDatabase.getInstance()
                val listLastDayActivity: List<DayActivityEntity> =
                    dailyActivityDatabase.dailyActivity().getLastDayActivitySync()
                if (ProgramVersion.programVersion != null && listLastDayActivity.isEmpty()) {
                    UserActivityManager.addMissingActivityEntities()
                }
                return if (listLastDayActivity.size == 0) null else listLastDayActivity[0]
            } else {
                if (isEmpty) {
                    Logger.e("DaysActivity", "getLastCachedDay() isEmpty!!!")
                    UserActivityManager.addMissingActivityEntities()
                }
                return days_activity?.getOrNull(0)
            }
        }

    val isAllDaysActivityEmpty: Boolean
        get() = synchronized(allDaysMutex) { null == mAllDaysActivity || mAllDaysActivity!!.size == 0 }


    /**
     * Parses both server-format strings to millis and delegates; a ParseException or a
     * NullPointerException, e.g. from a null argument, yields an empty list.
     */
    operator fun get(lastRefresh: String?, now: String?): List<DayActivityEntity> {
        try {
            val lastRefreshMillis = Utils.dateFormatterServer.parse(lastRefresh).time
            val requestedDate = Utils.dateFormatterServer.parse(now).time
            return this[lastRefreshMillis, requestedDate]
        } catch (e: ParseException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return CopyOnWriteArrayList()
    }

    /**
     * Returns entities from lastRefresh through now, picked by indexes counted back from today in
     * either the window or the full history.
     */
    operator fun get(lastRefresh: Long, now: Long): List<DayActivityEntity> {
        var lastRefresh = lastRefresh
        var daysActivity = days_activity
        if (daysActivity == null) {
            restoreFromCache()
            daysActivity = days_activity
        }
        return try {
            val userEvvolor = UserEvvolor.getInstance()
            val userDateRegistrationStr = userEvvolor.dateRegisDate
            // A start before the user's registration date is moved up to that date.
            if (userDateRegistrationStr != null) {
                val userDateRegistration = Utils.convertServerStringToDate(userDateRegistrationStr).time
                if (lastRefresh < userDateRegistration) {
                    lastRefresh = userDateRegistration
                }
            }
            // The window's last element is its oldest day; a start at or after it is served from
            // the window.
            val firstItemDate = Utils.convertServerStringToDate(daysActivity!![daysActivity.size - 1].date).time
            val requestedDaysInterval = Utils.daysBetween(lastRefresh, now) + 1
            val daysFromToday =
                Utils.daysBetween(lastRefresh, Date().time)
            // Indexes count back from the newest entry at 0. daysBetween counts today's started day
            // too, so lastRefresh 10 days back gives daysFromToday 11; with now 7 days after it,
            // requestedDaysInterval is 8 and the range [3, 11) holds both end days.
            val indexCacheFirstItem = daysFromToday - requestedDaysInterval
            if (lastRefresh >= firstItemDate) {
                getSubList(days_activity, indexCacheFirstItem, daysFromToday)
            } else {
                // Otherwise the full history is needed: use it if loaded, else load it and call
                // again, which takes this branch once the table has rows.
                if (!isAllDaysActivityEmpty) {
                    synchronized(allDaysMutex) {
                        return getSubList(
                            mAllDaysActivity,
                            indexCacheFirstItem,
                            daysFromToday
                        )
                    }
                } else {
                    synchronized(allDaysMutex) {
                        mAllDaysActivity = queryAllDaysActivity()
                    }
                    this[lastRefresh, now]
                }
            }
        } catch (e: ParseException) {
            // A date that fails to parse gives an empty list.
            e.printStackTrace()
            val returnNull: List<DayActivityEntity> = ArrayList()
            returnNull
        }
    }

    /**
     * Returns the window when it is empty or covers the user's whole history, otherwise the full
     * history under allDaysMutex.
     */
    val all: List<DayActivityEntity>?
        get() {
            if (null == days_activity) {
                Logger.d(
                    "DaysActivity",
                    "getAll() days_activity is null"
                )
                restoreFromCache()
            }
            if (isEmpty) {
                return days_activity
            }
            try {
                val userEvvolor = UserEvvolor.getInstance()
                val dateRegistration =
                    userEvvolor.dateRegisDate
                var dateRegisDate: Long? = null
                if (dateRegistration != null) {
                    val userDateRegistration = Utils.convertServerStringToDate(dateRegistration)
                    if (userDateRegistration != null) dateRegisDate = userDateRegistration.time
                }
                val firstItemDate =
                    Utils.convertServerStringToDate(days_activity!![days_activity!!.size - 1].date).time
                // Registration on or after the oldest window day means the window already holds
                // every day since registration.
                if (dateRegisDate != null && dateRegisDate >= firstItemDate) {
                    return days_activity
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            synchronized(allDaysMutex) {
                // The full history is loaded on first use and otherwise brought up to date from
                // the window.
                if (isAllDaysActivityEmpty) {
                    mAllDaysActivity = queryAllDaysActivity()
                } else {
                    mergedLists()
                }
                return mAllDaysActivity
            }
        }

    /**
     * Called under allDaysMutex with a non-empty full history. Drops its newest entry, then
     * prepends entries from the window's front, or reloads the whole table when the window is too
     * short.
     */
    private fun mergedLists() {
        try {
            mAllDaysActivity!!.removeAt(0)
            val oldestDayDate =
                Utils.dateFormatterServer.parse(
                    mAllDaysActivity!![0].date
                ).time
            // For example, index 0 now three days back gives 4 - 1 = 3 entries (daysBetween counts
            // today's started day) taken from the front of the window. If the window holds fewer,
            // the whole table is reloaded.
            val nbDaysToAdd =
                Utils.daysBetween(oldestDayDate, Date().time) - 1
            if (nbDaysToAdd <= days_activity!!.size) {
                val listToAdd: List<DayActivityEntity> = days_activity!!.subList(0, nbDaysToAdd)
                mAllDaysActivity!!.addAll(0, listToAdd)
            } else {
                mAllDaysActivity = queryAllDaysActivity()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Throws when the window is null; callers restore it first.
     */
    val isEmpty: Boolean
        get() = days_activity!!.isEmpty()

    /**
     * Inserts into the window, shifting later entries; position 0 makes the entity the newest day.
     */
    fun add(position: Int, dayActivityEntity: DayActivityEntity) {
        days_activity!!.add(position, dayActivityEntity)
    }

    /**
     * Shifts both instants back by the default time zone's offset at that instant before the range
     * query, e.g. by 7,200,000 ms in UTC+2. Synchronized on the instance like today.
     */
    @Synchronized
    private fun queryDaysActivity(
        lastRefresh: Long,
        now: Long
    ): List<DayActivityEntity> {
        val startDayMillis = lastRefresh - TimeZone.getDefault().getOffset(lastRefresh)
        val nowDayMillis = now - TimeZone.getDefault().getOffset(now)
        val dailyActivityDatabase = DailyActivityDatabase.getInstance()
        return dailyActivityDatabase.dailyActivity().getDaysActivityRangeSync(
            startDayMillis,
            nowDayMillis
        )
    }

    /**
     * toMutableList returns a new list, which mergedLists can then change with removeAt and
     * addAll.
     */
    @Synchronized
    private fun queryAllDaysActivity(): MutableList<DayActivityEntity> {
        val dailyActivityDatabase =
            DailyActivityDatabase.getInstance()
        return dailyActivityDatabase.dailyActivity().getAllDaysActivitySync().toMutableList()
    }

    /**
     * Clamps the start to 0 and the end to the list size, e.g. start -2 and end 20 on 17 entries
     * gives subList(0, 17). The result is a view backed by the source list.
     */
    private fun getSubList(
        daysActivity: List<DayActivityEntity>?,
        startIndex: Int,
        endIndex: Int
    ): List<DayActivityEntity> {
        return daysActivity!!.subList(max(0.0, startIndex.toDouble()).toInt(), min(endIndex.toDouble(), daysActivity.size.toDouble()).toInt())
    }

    /**
     * Not synchronized itself; today calls it under the instance lock, while get and all do not.
     */
    private fun restoreFromCache() {
        Log.d("DaysActivity", "restoreFromCache start")
        val calendar = Calendar.getInstance()
        val nowDate = calendar.time
        // Start of the day two weeks before the beginning of the current week
        calendar.add(Calendar.DATE, -14 - dayOfThisWeek + 1)
        // The offset -14 - dayOfThisWeek + 1, e.g. -16 on day 3, spans 17 days with today, the
        // same count initDaysActivity keeps.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val twoWeeksAgoDate = calendar.time
        val lastRefresh = twoWeeksAgoDate.time
        val now = nowDate.time
        var cache = queryDaysActivity(
            lastRefresh,
            now
        )
        // With no rows in that range the window falls back to what getLastDayActivitySync returns.
        if (cache.size == 0) {
            Log.d(
                "DaysActivity",
                "There is no items in last 2 weeks so fetch last day from db"
            )
            val dailyActivityDatabase = DailyActivityDatabase.getInstance()
            cache = dailyActivityDatabase.dailyActivity().getLastDayActivitySync()
        }
        days_activity = CopyOnWriteArrayList(cache)
        Log.d("DaysActivity", "restoreFromCache end")
    }
}
