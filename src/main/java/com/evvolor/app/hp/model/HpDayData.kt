/*
 * Holds one day's entry for the days adapter, with a day label, an enabled flag and a 0–100
 * progress score derived from its fields. The enabled flag is fixed when the object is built, and
 * progress stays 0 until tasksList is set and calculateProgress is called.
 */
package com.evvolor.app.hp.model

import com.evvolor.app.hp.adapter.HpDaysAdapter
import com.evvolor.app.util.DateUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import java.util.Date

data class HpDayData(
    val type: HpDaysAdapter.Type,
    var selected: Boolean,
    val date: String,
    val day: Int
) {
    val dayText = DateUtils.replaceDayWithKey(day, true)

    val maxProgress = 100f

    var progress = 0f
        private set

    val enabled = isEnable()

    var tasksList: List<HpTask> = emptyList()

    fun calculateProgress() {
        if(tasksList.isEmpty()) {
            return
        }

        // Each task has equal weight, so two tasks where one is Completed and one is at 3 of 6
        // give 50 + 25 = 75. A task with maxProgress 0 adds nothing, even if it is Completed.
        val taskWeightProgress = 1f / tasksList.size
        progress = tasksList.sumOf {
            val taskProgress = if (it.maxProgress > 0) {
                if (it.status == HpTask.Status.Completed) 1.0
                else (it.progress.toDouble() / it.maxProgress.toDouble())
            } else 0.0
            taskProgress * taskWeightProgress * 100.0
        }.toFloat()
    }

    private fun isEnable(): Boolean {
        val userRegisterDate = UserEvvolor.getInstance().dateRegisDate
        // The day is enabled only when its date falls between the user's registration date and
        // now, and it is false when there is no registration date.
        var isBetweenRange = userRegisterDate?.let {
            val startDate = Utils.convertServerStringToDate(it)
            val endDate = Date()
            DateUtils.isBetweenRange(Utils.convertServerStringToDate(date), startDate,endDate)
        } ?: false

        return isBetweenRange
    }

}
