/*
 * Holds the state of a manual-activity form and turns it into a stored and uploaded day record.
 * Setters change the selected ManualActivityModel in place and call refresh, which loads that
 * day's manual entries through ActivityDayViewModel and re-emits the model so observers redraw.
 * timeDoesntOverlapExisting and timeIsValid check the form against those loaded entries and the
 * clock. reportActivity builds a ManualActivity on the io thread, converts its minutes, and
 * saveActivity writes it into the day record and enqueues a request. A non-null oldDate marks an
 * edit: the earlier copy is removed from its day before the new one is added.
 */
package com.evvolor.app.domains.activity.manual

import android.annotation.SuppressLint
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.activityrecognition.StepsCounter
import com.evvolor.activityrecognition.activityDetection.ActivityType
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.api.SpecificDateActivityRequest
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.utils.UserActivityManager
import com.evvolor.app.domains.activity.ActivityDayViewModel
import com.evvolor.app.domains.activity.model.ManualActivityModel
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.withTime
import com.evvolor.logger.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

@StabilityInferred(parameters = 0)
class AddManualActivityViewModel : ViewModel() {

    /**
     * The model being filled in. While it is null, each setter changes nothing, though refresh
     * still re-emits null.
     */
    val selectedActivityType: MutableLiveData<ManualActivityModel?> = MutableLiveData()
    /**
     * Drives which step the bottom sheet shows; it starts at Select and moves to Success or Done
     * after the background work completes.
     */
    val stages = MutableLiveData<ManualActivityBottomSheet.Stage>()
    val forDate: Calendar = Calendar.getInstance()
    private val activityDayViewModel = ActivityDayViewModel()
    /**
     * Manual entries of the day last passed to activityDayViewModel.setDate, which refresh keeps
     * in step with the model's date.
     */
    val selectedDayManualActivity: LiveData<List<DayActivityEntity.ActivityEntity.ManualActivity>> =
        activityDayViewModel.manualActivity

    init {
        stages.value = ManualActivityBottomSheet.Stage.Select
    }

    /**
     * Set when an existing entry is being edited and holds its original date; saveActivity
     * compares it with the model's date to choose between replacing the entry in place and
     * deleting it from the old day.
     */
    var oldDate: Date? = null

    fun setLevel(effort: Int) {
        selectedActivityType.value?.activityEffortId = effort
        refresh()
    }

    fun setDate(date: Date) {
        selectedActivityType.value?.date = date
        refresh()
    }

    fun setDuration(duration: Int) {
        selectedActivityType.value?.duration = duration
        refresh()
    }

    fun setStartTime(startTime: Date) {
        selectedActivityType.value?.startTime = startTime
        refresh()
    }

    fun setActivityName(activityName: String) {
        selectedActivityType.value?.activityName = activityName
        refresh()
    }

    /**
     * Returns true when no entries are loaded or none of them overlaps the new interval. It needs
     * date and startTime to be set, or the non-null assertions throw.
     */
    fun timeDoesntOverlapExisting(): Boolean =
        if (!selectedDayManualActivity.value.isNullOrEmpty()) {
            selectedDayManualActivity.value?.any {
                // While editing, the entry being edited (same reportedAt) is skipped and never
                // counts as an overlap.
                if (oldDate != null && it.reportedAt == selectedActivityType.value?.reportedAt) {
                    return@any false
                }
                val start = Utils.convertServerStringToDate(it.start, true)

                val end = Calendar.getInstance()
                end.time = Utils.convertServerStringToDate(it.start, true)
                end.add(Calendar.MINUTE, it.duration)
                val endDate = end.time

                val newStart = getCalendar(
                    withTime(
                        selectedActivityType.value!!.date,
                        selectedActivityType.value!!.startTime!!
                    )
                )

                val newStartDate = newStart.time
                // With a null duration the new interval has zero length, and the test below can
                // never report an overlap.
                selectedActivityType.value?.duration?.let { newStart.add(Calendar.MINUTE, it) }
                val newEnd = newStart.time

                // Two intervals overlap when the later start comes before the earlier end. For
                // example, an existing entry at 10:00 for 30 min and a new one at 10:20 for 15 min
                // give 10:20 < 10:30, an overlap, so the function returns false. A new entry
                // starting exactly at 10:30 gives 10:30 < 10:30, which is not an overlap.
                start.time.coerceAtLeast(newStartDate.time) < endDate.time.coerceAtMost(newEnd.time)

            } != true
        } else {
            true
        }

    /**
     * True only when both date and start time are set and their combined moment is not later than
     * now.
     */
    fun timeIsValid() =
        selectedActivityType.value?.startTime != null
                && selectedActivityType.value?.date != null
                && !withTime(
            selectedActivityType.value!!.date,
            selectedActivityType.value!!.startTime!!
        ).after(Date())

    /**
     * The model is changed in place, so assigning the same object back is what makes LiveData
     * notify observers.
     */
    private fun refresh() {
        selectedActivityType.value?.date?.let {
            activityDayViewModel.setDate(
                Utils.dateFormatterServer.format(selectedActivityType.value?.date))
        }
        selectedActivityType.value = selectedActivityType.value
    }

    /**
     * Success is set only when the action completes. A failure is logged and the stage stays
     * unchanged. With no selected model, the action does nothing and still completes, so Success
     * is shown.
     */
    @SuppressLint("CheckResult")
    fun reportActivity() {
        Completable
            .fromAction {
                selectedActivityType.value?.let { newActivity ->
                    val timeStart: Date? = newActivity.startTime
                    // The seconds are fixed at ":00" after the server date and the formatted start
                    // time.
                    val start =
                        Utils.dateFormatterServer.format(newActivity.date) + " " +
                                Utils.timeFormat(timeStart, true) + ":00"
                    // The enum ordinal is stored as the type id, so reordering ManualActivityType
                    // changes the ids written.
                    val type = newActivity.type.ordinal
                    // A missing effort is stored as -1 and a missing duration as 0 minutes.
                    val level = newActivity.activityEffortId ?: -1
                    val duration = newActivity.duration ?: 0
                    val config = DailyActivityDatabase.getInstance()
                        .manualActivityConfigurations()

                    // The reference rate comes from the user's preferences: the run average for
                    // running and the walk average for every other type.
                    val stepsPerMinute = if (newActivity.type == ManualActivityType.running) {
                        StepsCounter.getAverageSteps(
                            UserActivityManager.getUserPreferences(),
                            ActivityType.RUN.value, 60
                        )
                    } else {
                        StepsCounter.getAverageSteps(
                            UserActivityManager.getUserPreferences(),
                            ActivityType.WALK.value, 60
                        )
                    }

                    val activity = DayActivityEntity.ActivityEntity.ManualActivity().apply {
                        activityEffortId = level
                        this.start = start
                        this.duration = duration
                        this.name = newActivity.activityName ?: ""
                        averageStepsPerMinute = stepsPerMinute
                        configurationVersion = Core.getInstance().sharedPreferences
                            .getInt("manual_activity_version", 1)
                        activityTypeId = type
                        // The report time identifies the entry. Edits and deletes find the old
                        // copy by matching the model's reportedAt.
                        reportedAt = Utils.longDateFormatterServer.format(Date())
                    }

                    when (newActivity.type) {
                        //Walking and running are 1:1 converted
                        ManualActivityType.walking,
                        ManualActivityType.running -> activity.convertedManualActivity = duration

                        else -> {
                            // Other types need a configuration for this type and level, and a
                            // duration of at least its minimum. Otherwise convertedManualActivity
                            // stays unset. Example: 30 min with a configured 120 steps/min against
                            // a walk rate of 100 gives 30*120/100 = 36 converted minutes; toInt
                            // truncates.
                            config.getConfigurationSync(type, level)?.let {
                                if (it.minDurationToConsider <= duration) {
                                    activity.convertedManualActivity =
                                        (duration * it.stepsPerMinute / stepsPerMinute).toInt()
                                }
                            }
                        }
                    }
                    // Called inside fromAction, so the database reads and writes stay on the io
                    // thread.
                    saveActivity(activity)
                }

            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Logger.d(
                        "AddManualActivityViewModel",
                        "Success"
                    )
                    stages.value = ManualActivityBottomSheet.Stage.Success
                }, {
                    Logger.e(
                        "AddManualActivityViewModel",
                        "Failed",
                        it
                    )
                }
            )
    }

    private fun saveActivity(activity: DayActivityEntity.ActivityEntity.ManualActivity) {
        // Called on the io thread. A day with no record gets a new one, dated as
        // UserActivityManager dates the days it adds, so the entry is saved and sent.
        val day = getDayActivity(selectedActivityType.value?.date) ?: DayActivityEntity().apply {
            date = Utils.convertDateToServerString(selectedActivityType.value?.date)
            record_week_start_date = Utils.dateFormatterServer.format(UserEvvolor.getStartWeekDate(selectedActivityType.value!!.date.time))
        }
        val request = day?.let {
            // On the same date, the old entry (matched by the model's reportedAt, not the new one)
            // is filtered out of this record. On a different date, deleteOldDate runs as its own
            // asynchronous job, separate from this save.
            if (oldDate != null) {
                if (oldDate == selectedActivityType.value?.date) {
                    day.activity.manualActivities =
                        day.activity.manualActivities.filter { it.reportedAt != selectedActivityType.value?.reportedAt }
                            .toMutableList()
                } else {
                    deleteOldDate()
                }
            }
            day.activity.manualActivities.add(activity)
            // Marks the manual totals as changed before saveDay persists the record.
            day.activity.manualDurationDirty = true
            DaysActivityManager.getInstance().saveDay(day)
            // A request is built only when the record has a date. Its second argument tells
            // whether this is an edit.
            day.date?.let {
                SpecificDateActivityRequest(
                    it, oldDate != null
                )
            }
        }
        val callback = request?.let {
            RenewTokenCallback(it.defaultCallback, it)
        }
        // The request's default callback is wrapped in RenewTokenCallback and then in SaveCallback
        // before it is queued.
        if (request != null && callback != null) request.enqueue(SaveCallback(callback, request))
    }

    /**
     * Removes the entry matching the model's reportedAt from the record stored at oldDate, saves
     * it, and sends a delete request. When no record exists, nothing changes, but "DeletedOld" is
     * still logged. Done is shown only if showSuccess is true.
     */
    fun deleteOldDate(showSuccess: Boolean = false) {
        Completable
            .fromAction {
                val day = getDayActivity(oldDate)

                val request = day?.let {
                    day.activity.manualActivities =
                        day.activity.manualActivities.filter { it.reportedAt != selectedActivityType.value?.reportedAt }
                            .toMutableList()
                    day.activity.manualDurationDirty = true
                    DaysActivityManager.getInstance().saveDay(day)
                    val date = day.date
                    if (date != null) {
                        SpecificDateActivityRequest(date, isDeleted = true)
                    } else null
                }

                val callback = request?.let {
                    RenewTokenCallback(
                        it.defaultCallback,
                        it
                    )
                }
                if (request != null && callback != null) request.enqueue(SaveCallback(callback, request))

            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Logger.d(
                        "AddManualActivityViewModel",
                        "DeletedOld"
                    )
                    if (showSuccess) stages.value = ManualActivityBottomSheet.Stage.Done
                }, {
                    Logger.e(
                        "AddManualActivityViewModel",
                        "DeletedOld Failed",
                        it
                    )
                }
            )
    }

    /**
     * Today's record comes from DaysActivityManager.today. Any other date is queried from the
     * database with that date as both range ends, giving the first match or null. The local
     * oldDate here hides the field of the same name.
     */
    private fun getDayActivity(date: Date?): DayActivityEntity? {

        val oldDate = Utils.convertDateToServerString(date)
        val today = Utils.convertDateToServerString(Date())

        return if (today == oldDate)
            DaysActivityManager.getInstance().today
        else {

            val dao = DailyActivityDatabase.getInstance().dailyActivity()
            dao.getDaysActivityRangeByDateSync(oldDate, oldDate)
                .firstOrNull()
        }
    }
}
