/*
 * Models one daily task by its type, status, date, progress against a maximum and a show flag.
 * Each Type carries two text strings and a drawable icon for display.
 */
package com.evvolor.app.hp.model

import androidx.annotation.DrawableRes
import com.abbott.adc.freestyle.mfs.us.R
import java.util.Date

data class HpTask(
    val type: Type,
    val status: Status,
    val date: Date,
    val progress: Int,
    val maxProgress: Int,
    val show: Boolean,
) {

    /**
     * HpDayData.calculateProgress counts Completed as full progress whatever the progress value
     * is, as long as maxProgress is above 0.
     */
    enum class Status {
        InProgress, Completed, Delayed,
    }

    enum class Type constructor(
        val text: String,
        val statusText: String,
        @DrawableRes val icon: Int,
    ) {
        Activity(
            text = "Activity_domain_header",
            statusText = "Activity_progress_min_performed",
            icon = R.drawable.ic_daily_task_activity
        ),
        Nutrition(
            text = "Meals_domain_header",
            statusText = "Home_day_tasks_todo",
            icon = R.drawable.ic_daily_task_meals
        ),
        Weight(
            text = "Weight_domain_header",
            statusText = "Home_day_tasks_todo",
            icon = R.drawable.ic_daily_task_weight
        ),
        Medication(
            text = "Medications_domain_header",
            statusText = "Medications_goal_intakes",
            icon = R.drawable.ic_daily_task_medication
        ),
        BGM(
            text = "BGM_domain_header",
            statusText = "BGM_logged",
            icon = R.drawable.ic_daily_task_bgm
        ),
        ;

        companion object {

            /**
             * Returns a fixed order that differs from the declaration order: Medication, Weight,
             * Activity, Nutrition, BGM. Every entry is non-null, so listOfNotNull drops none of
             * them.
             */
            fun getDefaultOrder() : List<Type> {
                return listOfNotNull(
                    Medication,
                    Weight,
                    Activity,
                    Nutrition,
                    BGM)
            }
        }
    }

}
