/*
 * Builds the alarm list for one notification type and replaces that type's pending alarms with it.
 * doWork reads the type's configuration and asks getNextFeatures for upcoming occurrences of the
 * feature each schedule entry is tied to. It shifts those by the entry's minute offset and keeps
 * only future times. It then cancels the type's existing alarms, merges schedules that share a
 * time and name into one alarm payload, and registers each with NotificationsScheduler. Alarms
 * that got a request code are recorded in the pending-alarms table. Every feature helper returns
 * JSON objects that carry a "time" in epoch millis and a "notification_info" object.
 */
package com.evvolor.notifications.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.mealprop.Type
import com.evvolor.medication.MedicationScheduleManager
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.notifications.NotificationsScheduler
import com.evvolor.notifications.api.NotificationRequest
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.notifications.model.PendingAlarm
import com.evvolor.notifications.model.Schedule
import com.evvolor.wakeuptimes.db.WakeUpDB
import com.evvolor.wakeuptimes.db.WakeUpTimes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every return path of doWork reports Result.success(), so missing input or configuration ends the
 * run without a WorkManager retry.
 */
class NotificationsSchedulerWorker(private val context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
    }

    override fun doWork(): Result {

        // schedule_type selects both the configuration section that is read and the group of
        // alarms that is cancelled and tagged later.
        val scheduleType = inputData.getString("schedule_type")

        if (scheduleType == null) {
            Logger.e("NSWorker","You must send schedule_type")
            return Result.success()
        }

        Logger.d("NSWorker", "doWork $scheduleType")

        val config = NotificationRequest.GetConfiguration.get()
        val configForType = config?.optJSONObject(scheduleType)

        if (configForType == null) {
            Logger.d("NSWorker", "Configuration is null")
            return Result.success()
        }

        val schedules = ArrayList<Schedule>()

        // Each key of the section is a notification name. Its object holds a "schedule" array of
        // entries, each with an offset in minutes, a related_to_feature and an optional content
        // object.
        val keys = configForType.keys()
        while (keys.hasNext()) {
            val notificationName = keys.next()
            val notificationObj = configForType.getJSONObject(notificationName)

            // 1. Load notification schedule
            val notificationSchedule = notificationObj.getJSONArray("schedule")
            for (i in 0 until notificationSchedule.length()) {
                val scheduleEntry = notificationSchedule.getJSONObject(i)
                val offset = scheduleEntry.getInt("offset")
                val relatedTo = scheduleEntry.getString("related_to_feature")
                val content = scheduleEntry.optJSONObject("content")

                // 2. Get next occurrences
                val nextFeature = getNextFeatures(notificationName, relatedTo, offset)
                for (j in 0 until nextFeature.length()) {
                    val feature = nextFeature.getJSONObject(j)
                    val featureTime = feature.getLong("time")
                    // Example: a feature at 07:00 with offset -30 gives an alarm at 06:30. The
                    // helpers start their search at now minus the offset, so at 06:30 they search
                    // from 07:00 onward.
                    val offsetMillis = offset * 60 * 1000 // offset in minutes
                    val alarmTime = featureTime + offsetMillis
                    val now = Calendar.getInstance().timeInMillis
                    val diff = alarmTime - now
                    val t = Calendar.getInstance()
                    t.timeInMillis = alarmTime

                    // Add only future schedules
                    if (diff > 0) {
                        Logger.d("NSWorker", "add $notificationName related_to_feature: $relatedTo at: ${t.time}")
                        val notificationInfo = feature.optJSONObject("notification_info")
                        if (notificationInfo != null) {
                            // The helper's notification_info object is changed in place and kept
                            // by the Schedule, so the later content and date_time puts land on
                            // this same object.
                            notificationInfo.put("name", notificationName)
                            notificationInfo.put("schedule_time", alarmTime)
                            // date is the Date.toString() text of the alarm time, shown in the
                            // device's default time zone.
                            schedules.add(Schedule(notificationName, alarmTime, t.time.toString(), content, notificationInfo))
                        } else {
                            Logger.d("NSWorker", "extra for $notificationName is empty")
                        }

                    }

                }

            }
        }

        // 3. Cancel previous alarms of the same type
        NotificationsScheduler.cancelAlarms(context, scheduleType)

        // 4. Create new alarms if there are schedules

        if (schedules.isNotEmpty()) {

            // Need to group by same time
            val newPendingAlarms = ArrayList<PendingAlarm>()

            // A key joins the time and the name, so schedules that share both become one alarm.
            // The sorted map orders its keys as strings.
            val groups = sortedMapOf<String, ArrayList<Schedule>>()

            for (k in schedules) {
                val key = "${k.scheduleTime}_${k.name}"
                val group = groups[key] ?: ArrayList()
                group.add(k)
                groups[key] = group
            }

            for (k in groups) {
                // All entries of a group share the same time and name, so the first entry stands
                // for the whole group.
                val scheduleTime = k.value[0].scheduleTime
                val name = k.value[0].name
                val schedule = JSONArray()
                k.value.forEach {
                    // org.json's put returns the same object, so this chain adds content and
                    // date_time to notificationInfo itself. A null content removes that key
                    // instead of storing null.
                    schedule.put(it.notificationInfo.put("content", it.content).put("date_time", it.date))
                }

                // A return of -1 is treated as not scheduled, and no pending-alarm row is written
                // for it.
                val requestCode = NotificationsScheduler.scheduleNotification(context, scheduleTime, schedule)
                if (requestCode != -1) newPendingAlarms.add(PendingAlarm(requestCode, scheduleType, scheduleTime, name, schedule.toString()))
            }

            // 5. Save to pending_alarms table in db
            val inserted = NotificationsDatabase.getInstance().pendingAlarms().insertPendingAlarms(newPendingAlarms)
            // Row ids equal to -1 are counted as not inserted.
            Logger.d("NSWorker", "insertedCount: ${inserted.filter { it -> it != -1L }.size} from ${inserted.size}")
        }

        // This point is also reached when schedules was empty. In that case the cancel above has
        // left this type with no alarms at all.
        return Result.success()

    }

    /**
     * Maps a related_to_feature value to its occurrences, and unknown values give an empty array.
     * For getNextWakeUpTimes, what 1 means wake-up times and 2 means sleep times. The index-based
     * cases depend on the row order the wake-up DAO returns.
     */
    private fun getNextFeatures(notificationName: String, relatedToFeature: String, offset: Int): JSONArray {
        when (relatedToFeature) {
            "wakeup" -> return getNextWakeUpTimes(offset, 1, 0)
            "bed_time" -> return getNextWakeUpTimes(offset, 2, 0)
            "bed_time_day_0" -> {
                // Without a test delay the dates move back one day; with a delay they stay on
                // their own weekday. Only the first entry is kept.
                val model = getNextWakeUpTimes(offset, 2, if (isTestDelay()) 0 else -1)
                val arr = JSONArray()
                if (model.length() > 0) {
                    arr.put(model[0])
                } else
                    Logger.d("NSWorker", "wakeUpTimes empty for bed_time_day_0")
                return arr
            }
            "wakeup_day_1" -> {
                val model = getNextWakeUpTimes(offset, 1, 0)
                val arr = JSONArray()
                // A delayed test takes the second wake-up entry instead of the first, so it needs
                // at least two entries.
                if (model.length() > (if (isTestDelay()) 1 else 0)) {
                    arr.put(model[if (isTestDelay()) 1 else 0])
                } else
                    Logger.d("NSWorker", "wakeUpTimes empty for wakeup_day_1")
                return arr
            }
            "meals" -> return getNextMeals(notificationName, relatedToFeature, offset, arrayOf(0, 1, 2))
            "meals_dinner_bed_time" -> return getNextMeals(notificationName, relatedToFeature, offset, arrayOf(2))
            "medication" -> return getNextMedications()
            "wakeup_day_4" -> {
                // Get 4th day wake up time
                val model = getNextWakeUpTimes(offset, 1, if (notificationName == "test_end" && isTestExtended()) 1 else 0)
                val arr = JSONArray()
                if (model.length() > 3) {
                    arr.put(model[3])
                } else
                    Logger.d("NSWorker", "wakeUpTimes empty for wakeup_day_4")
                return arr
            }
            "bgm_night_measurement" -> return getOneTimeMeasurement()
            "first_breakfast" -> {
                // An initial_test in a delayed test gets no first_breakfast alarm.
                if (notificationName == "initial_test" && isTestDelay()) return JSONArray()
                val arr = JSONArray()
                val meal = getMealForType(Type.Breakfast.ordinal, offset, 0, 0)
                if (meal != null)
                    arr.put(meal)
                else
                    Logger.d("NSWorker", "getMealForType empty for first_breakfast")
                return arr
            }
            "last_breakfast" -> {
                val arr = JSONArray()
                val offsetDay = if (notificationName == "test_end" && isTestExtended()) 1 else 0
                // The breakfast schedule at index 3 serves as the last breakfast. For test_end in
                // an extended test it moves one day later.
                val meal = getMealForType(Type.Breakfast.ordinal, offset, 3, offsetDay)
                if (meal != null)
                    arr.put(meal)
                else
                    Logger.d("NSWorker", "getMealForType empty for last_breakfast")
                return arr
            }
        }
        return JSONArray()
    }

    private fun isTestDelay(): Boolean {
        return Core.instance.sharedPreferences.getBoolean("TestDelayed", false)
    }

    private fun isTestExtended(): Boolean {
        // A delayed test counts as extended even when TestExtended is unset.
        return isTestDelay() || Core.instance.sharedPreferences.getBoolean("TestExtended", false)
    }

    /**
     * The medication search ignores the schedule offset, but doWork still adds the offset to each
     * result afterwards.
     */
    private fun getNextMedications(): JSONArray {
        val arr = JSONArray()

        val now = Calendar.getInstance()
        val startDate = Utils.dateFormatterServer.parse(UserEvvolor.getInstance().startDate)
        // The search starts at the later of now and the user's start date. The same rule opens the
        // wake-up and meal helpers.
        if (now.time < startDate)
            now.time = startDate
        val medications = MedicationScheduleManager.getScheduleMedicationsSearch(now.time)
        val filtered = ArrayList<MedicationMeasurement>()
        for (medication in medications) {
            // Only entries that are neither Taken nor Skipped get an alarm.
            if (medication.status != MedicationMeasurement.Status.Taken.ordinal
                && medication.status != MedicationMeasurement.Status.Skipped.ordinal) {
                filtered.add(medication)
            }
        }

        filtered.forEach {

            try {
                // Need reported_for and time joined
                val t = Calendar.getInstance()
                // reportedFor supplies the date and time supplies "HH:mm", so a time of "08:15"
                // gives that day at 08:15:00.000. A parse failure or a malformed time skips only
                // this entry.
                t.time = Utils.dateFormatterServer.parse(it.reportedFor)!!
                val time = it.time.split(":")
                t.set(Calendar.HOUR_OF_DAY, time[0].toInt())
                t.set(Calendar.MINUTE, time[1].toInt())
                t.set(Calendar.SECOND, 0)
                t.set(Calendar.MILLISECOND, 0)

                val obj = JSONObject()
                obj.put("time", t.time.time)

                val notificationInfo = JSONObject()
                notificationInfo.put("medication_id", it.medicationId)
                notificationInfo.put("reported_for", it.reportedFor)
                notificationInfo.put("time", it.time)
                notificationInfo.put("tier_id", it.tierId)
                notificationInfo.put("notification_type", "medication")
                obj.put("notification_info", notificationInfo)
                arr.put(obj)
            } catch (exception: Exception) {
                Logger.e("NSWorker", "failed", exception)
            }
        }
        return arr
    }

    /**
     * A what of 0 yields both times, 1 only wake-up and 2 only sleep. Each row adds up to two
     * objects, wake-up first, and day moves each date by that many days.
     */
    private fun getNextWakeUpTimes(offset: Int, what: Int, day: Int): JSONArray {
        val calendar = Calendar.getInstance()
        val startDate = Utils.dateFormatterServer.parse(UserEvvolor.getInstance().startDate)
        if (calendar.time < startDate)
            calendar.time = startDate
        calendar.add(Calendar.MINUTE, -offset)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        var all = WakeUpDB.getInstance().wakeUpDao().getAllSync()
        val arr = JSONArray()

        all.forEach {
            // Load next alarms for the wake up times
            calendar.add(Calendar.DAY_OF_WEEK, it.day - calendar.get(Calendar.DAY_OF_WEEK))
            calendar.add(Calendar.DAY_OF_MONTH, day)
            if (what == 0 || what == 1) {
                it.wakeUpTime?.let { time ->
                    val obj = getWakeUpJson(calendar, time, it, 1)
                    arr.put(obj)
                }
            }
            if (what == 0 || what == 2) {
                it.sleepTime?.let { time ->
                    val obj = getWakeUpJson(calendar, time, it,2)
                    arr.put(obj)
                }
            }
        }

        return arr
    }

    /**
     * Sets hour and minute on the caller's calendar, so that time carries into the next row.
     * Seconds and milliseconds keep the zero set earlier.
     */
    private fun getWakeUpJson(calendar: Calendar, time: String, model: WakeUpTimes, what: Int): JSONObject {
        val t = time.split(":")
        calendar.set(Calendar.HOUR_OF_DAY, t[0].toInt())
        calendar.set(Calendar.MINUTE, t[1].toInt())
        val obj = JSONObject()
        obj.put("time", calendar.time.time)

        val notificationInfo = JSONObject()
        notificationInfo.put("day", model.day)
        notificationInfo.put("time", if (what == 1) model.wakeUpTime else model.sleepTime)
        notificationInfo.put("notification_type", "wake_up")
        obj.put("notification_info", notificationInfo)
        return obj
    }

    /**
     * Returns null when the meal type has fewer than index+1 schedules. Otherwise the chosen
     * weekday is placed relative to the search start's weekday and then moved by offsetDay days.
     */
    private fun getMealForType(mealType: Int, offset: Int, index: Int, offsetDay: Int): JSONObject? {
        val db = MealsDatabase.getInstance().mealsScheduleDao
        val calendar = Calendar.getInstance()
        val startDate = Utils.dateFormatterServer.parse(UserEvvolor.getInstance().startDate)
        if (calendar.time < startDate)
            calendar.time = startDate
        calendar.add(Calendar.MINUTE, -offset)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val list = db.getMealSchedulesSync(mealType)
        val meal = list.getOrNull(index) ?: return null
        calendar.add(Calendar.DAY_OF_WEEK, meal.day - calendar.get(Calendar.DAY_OF_WEEK))
        calendar.add(Calendar.DAY_OF_MONTH, offsetDay)
        val time = meal.time.split(":")
        calendar.set(Calendar.HOUR_OF_DAY, time[0].toInt())
        calendar.set(Calendar.MINUTE, time[1].toInt())
        val obj = JSONObject()
        obj.put("time", calendar.time.time)
        val notificationInfo = JSONObject()
        notificationInfo.put("notification_type", "special_meal")
        notificationInfo.put("day", meal.day)
        obj.put("notification_info", notificationInfo)
        return obj
    }

    private fun getNextMeals(notificationName: String, relatedToFeature: String, offset: Int, mealTypes: Array<Int>): JSONArray {
        val db = MealsDatabase.getInstance().mealsScheduleDao
        val calendar = Calendar.getInstance()
        val startDate = Utils.dateFormatterServer.parse(UserEvvolor.getInstance().startDate)
        if (calendar.time < startDate)
            calendar.time = startDate
        calendar.add(Calendar.MINUTE, -offset)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Locale.ENGLISH keeps the "HH:mm" digits passed to getNextSchedules in ASCII, whatever
        // the device locale.
        val sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        val time = sdf.format(calendar.time)
        val schedule = db.getNextSchedules(mealTypes, day, time)
        val all = JSONArray()
        if (schedule.isNotEmpty()) {
            schedule.forEach {
                // Load next alarms for the meal times
                var day = it.day - calendar.get(Calendar.DAY_OF_WEEK)
                if (day < 0)
                    day += 7

                calendar.add(Calendar.DAY_OF_WEEK, day)
                val time = it.time.split(":")
                calendar.set(Calendar.HOUR_OF_DAY, time[0].toInt())
                calendar.set(Calendar.MINUTE, time[1].toInt())
                val obj = JSONObject()
                obj.put("time", calendar.time.time)

                val notificationInfo = JSONObject()
                notificationInfo.put("notification_type", "meals")
                notificationInfo.put("day", it.day)

                // Only the meal notification gets mealType and time; bgm and any other name get
                // just the type and the day.
                if (notificationName == "meal") {
                    notificationInfo.put("mealType", it.mealType)
                    notificationInfo.put("time", it.time)
                } else if (notificationName == "bgm") {

                }
                obj.put("notification_info", notificationInfo)
                all.put(obj)
            }
        }

        return all
    }

    /**
     * Reads a stored timestamp string. A missing or unparsable value leaves the -1 sentinel in
     * place and yields an empty array.
     */
    private fun getOneTimeMeasurement(): JSONArray {
        val time = Core.instance.sharedPreferences.getString("one_time_measurement", null)

        var finalTime: Long = -1

        if (time != null) {
            try {
                var times = Utils.longDateFormatterServer.parse(time)
                // A delayed test pushes the measurement one day later.
                if (isTestDelay()) {
                    val tPlusOne = Calendar.getInstance()
                    tPlusOne.time = times
                    tPlusOne.add(Calendar.DAY_OF_MONTH, 1)
                    times = tPlusOne.time
                }
                finalTime = times!!.time
            } catch (e: Exception) {

            }
        }

        val arr = JSONArray()

        if (finalTime != (-1).toLong()) {
            val obj = JSONObject()
            obj.put("time", finalTime)
            val notificationInfo = JSONObject()
            // The info keeps the stored string, not the shifted time.
            notificationInfo.put("time", time)
            notificationInfo.put("notification_type", "bgm_night_measurement")
            obj.put("notification_info", notificationInfo)
            arr.put(obj)
        }

        return arr
    }

}
