/*
 * Turns one task type plus a day's HpTasksData into an HpTask with its progress, goal, completion
 * status and visibility. The setters fill fields, and build reads them, returning null when the
 * type or data is missing. Otherwise build fills the progress fields according to the type. Those
 * fields persist across calls, so reusing one instance for a branch that assigns nothing, such as
 * Medication without a goal, would carry earlier values; HpDaysListBuilder creates a new builder
 * for each task.
 */
package com.evvolor.app.hp.builder

import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.app.hp.model.HpTask
import com.evvolor.app.hp.model.HpTasksData
import com.evvolor.app.util.DateUtils
import com.evvolor.bgm.BgmFeatures
import com.evvolor.core.utils.GreaterThenZeroOr
import java.util.Date

@StabilityInferred(parameters = 0)
class HpTaskBuilder {
    private var type: HpTask.Type? = null
    private var status: HpTask.Status = HpTask.Status.InProgress
    private var data: HpTasksData? = null
    private var date: Date = Date()
    private var show: Boolean = false

    private var progress = 0
    private var maxProgress = 0
    private var isCompleted = false

    fun setType(type: HpTask.Type) = apply { this.type = type }

    fun setData(data: HpTasksData) = apply { this.data = data }

    fun setDate(date: Date) = apply { this.date = date }

    fun build(): HpTask? {
        val data = this.data
        val type = this.type

        if (data == null || type == null) return null

        when (type) {
            HpTask.Type.Activity -> {
                // A task with no positive activity goal is hidden; for example, active_time 45
                // against a goal of 30 gives progress 45 of 30 and counts as completed.
                show = data.dailyActivityGoal > 0
                progress = data.dayActivityEntity.active_time.toInt()
                maxProgress = data.dailyActivityGoal
                isCompleted = progress >= maxProgress
            }

            // Without a medication goal nothing is assigned, so a fresh builder leaves show false
            // and progress at zero.
            HpTask.Type.Medication -> data.medDailyGoal?.let { med ->
                show = med.isGoalActive()
                progress = med.reportedMeasurements
                maxProgress = med.maxReports
                isCompleted = med.isGoalComplete()
            }

            HpTask.Type.BGM -> {
                // Visibility follows the reporting days by this task's day of the week.
                show = BgmFeatures.isNeedToReport() && BgmFeatures.isNeedToReportToday(DateUtils.getDayIndex(date))
                progress = data.bgList.size
                maxProgress = data.minReadings

                isCompleted = progress >= maxProgress
            }

            HpTask.Type.Nutrition -> {
                show = data.mealGoal
                progress = data.mealsReported
                // Three reported meals complete the day; for example, 2 gives 2 of 3 in progress,
                // and 4 gives 4 of 3 completed.
                maxProgress = 3
                isCompleted = progress >= 3
            }

            HpTask.Type.Weight -> {
                show = GreaterThenZeroOr(data.weightProgressData.weightLossGoal) !== null &&
                        data.weightProgressData.weeklyWeightGoal > 0

                // Weight is a yes/no check for the week, so progress is 0 or 1 out of 1.
                progress = if (data.weightProgressData.hasMeasurementThisWeek) 1 else 0
                maxProgress = 1
                isCompleted = data.weightProgressData.hasMeasurementThisWeek
            }
            else -> {}
        }

        // Only Completed or InProgress can result here.
        status = if (isCompleted) HpTask.Status.Completed else HpTask.Status.InProgress

        return HpTask(type, status, date, progress, maxProgress, show)
    }
}
