/*
 * Defines the catalogue of CGM reminder kinds. Each ReminderType entry carries a numeric id, a
 * display order, an optional category, string keys, an icon resource and an optional explainer.
 * The outer companion maps each type to the ordered CgmFlowStages it walks through and to the
 * SensorReplacementFrequency choices it offers. The extension properties in SensorReminderTypeKt
 * read these maps.
 */
package com.evvolor.app.domains.cgm.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.abbott.adc.freestyle.mfs.us.R

class SensorReminderType {

    enum class REMINDER_CATEGORY {
        SENSOR,
        BG
    }

    /**
     * The id and the order are independent: order runs 1 to 10 in declaration order while id does
     * not, so Post_Activity has id 0 but order 7, and lookups by id must go through getById rather
     * than the ordinal.
     */
    enum class ReminderType(
        val id: Int,
        val order: Int,
        val category: REMINDER_CATEGORY?,
        val key: String,
        val icon: Int,
        val prefixKey: String,
        val descriptionKey: String? = null,
        val explainerType: ExplainerType? = null
    ) {
        /**
         * Only the four SENSOR entries set descriptionKey, and none of them sets an explainerType.
         */
        Replacement(6, 1, REMINDER_CATEGORY.SENSOR, "Sensor_Replacement", R.drawable.ic_reminder_replace_sensor, "Replacement", "Replace_time"),
        Restock(7, 2, REMINDER_CATEGORY.SENSOR, "Sensor_Restock", R.drawable.ic_reminder_refill_sensor, "Restock", "Refill_time"),
        Prescription_renewal(8, 3, REMINDER_CATEGORY.SENSOR, "Sensor_renewal_prescription", R.drawable.ic_reminder_renew_prescription, "Prescription_renewal", "Renew_time"),
        Meeting_my_doctor(9, 4, REMINDER_CATEGORY.SENSOR, "Sensor_Doctor_meeting", R.drawable.ic_reminder_see_provider, "Meeting_my_doctor", "See_provider_time"),

        /**
         * Only BG entries carry an explainerType: Wakeup here, and Meal for the three meal
         * entries.
         */
        Morning_night(1, 5, REMINDER_CATEGORY.BG, "Sensor_Morning_Night", R.drawable.ic_reminder_day_night, "Morning_Night", explainerType = ExplainerType.Wakeup),
        /**
         * Sleep and Post_Activity have no category and appear in neither companion map, so their
         * flowStages and frequencyStages are empty lists.
         */
        Sleep(5, 6, null, "", 0, "Sleep"),
        Post_Activity(0, 7, null, "Sensor_Post_Activity", R.drawable.ic_reminder_activity, "Post_Activity"),

        // Meals
        Breakfast(2, 8, REMINDER_CATEGORY.BG, "Sensor_Breakfast", R.drawable.ic_reminder_breakfast, "Breakfast", explainerType = ExplainerType.Meal),
        Lunch(3, 9, REMINDER_CATEGORY.BG, "Sensor_Lunch", R.drawable.ic_reminder_lunch, "Lunch", explainerType = ExplainerType.Meal),
        Dinner(4, 10, REMINDER_CATEGORY.BG, "Sensor_Dinner", R.drawable.ic_reminder_dinner, "Dinner", explainerType = ExplainerType.Meal);


        /**
         * Bundles a string key with a drawable and a colour resource for each explainer variant;
         * several reminder types share one variant.
         */
        enum class ExplainerType(val explainerKey: String, @DrawableRes val explainerIcon: Int, @ColorRes val explainerColor: Int) {
            Wakeup("Sensor_Morning_And_Night_Info_text", R.drawable.ic_night_reminder_explainder, R.color.gradient_wakeup_start),
            Meal("Sensor_Meal_Info_text", R.drawable.ic_meals_reminder_explainder, R.color.gradient_meals_end)
        }

        companion object {
            /**
             * Returns the first entry with a matching id and falls back to Replacement for any
             * unknown id, so it never returns null: getById(5) gives Sleep and getById(42) gives
             * Replacement.
             */
            fun getById(id: Int): ReminderType =
                values().firstOrNull { it.id == id } ?: Replacement
        }
    }

    companion object {

        /**
         * Every list ends with Summary. Only the three types with a Frequency stage have non-empty
         * lists in mapFrequencyStage, and Morning_night asks for two time stages.
         */
        val mapFlowStage = mapOf(
            ReminderType.Replacement to listOf(CgmFlowStages.Day, CgmFlowStages.Time, CgmFlowStages.Summary),
            ReminderType.Restock to listOf(CgmFlowStages.Date, CgmFlowStages.Time, CgmFlowStages.Frequency, CgmFlowStages.Summary),
            ReminderType.Prescription_renewal to listOf(CgmFlowStages.Date, CgmFlowStages.Time, CgmFlowStages.Frequency, CgmFlowStages.Summary),
            ReminderType.Meeting_my_doctor to listOf(CgmFlowStages.Date, CgmFlowStages.Time, CgmFlowStages.Frequency, CgmFlowStages.Summary),
            ReminderType.Morning_night to listOf(CgmFlowStages.Time, CgmFlowStages.Time_2, CgmFlowStages.Summary),
            ReminderType.Breakfast to listOf(CgmFlowStages.Time, CgmFlowStages.Summary),
            ReminderType.Lunch to listOf(CgmFlowStages.Time, CgmFlowStages.Summary),
            ReminderType.Dinner to listOf(CgmFlowStages.Time, CgmFlowStages.Summary)
        )

        /**
         * Replacement maps to an explicit empty list, which reads the same through frequencyStages
         * as a type left out of the map.
         */
        val mapFrequencyStage = mapOf(
            ReminderType.Replacement to listOf<SensorReminderModel.SensorReplacementFrequency>(),
            ReminderType.Restock to listOf(
                SensorReminderModel.SensorReplacementFrequency.TWO_WEEKS,
                SensorReminderModel.SensorReplacementFrequency.MONTH,
                SensorReminderModel.SensorReplacementFrequency.TWO_MONTHS,
                SensorReminderModel.SensorReplacementFrequency.THREE_MONTHS,
                SensorReminderModel.SensorReplacementFrequency.YEAR
            ),
            ReminderType.Prescription_renewal to listOf(
                SensorReminderModel.SensorReplacementFrequency.TWO_WEEKS,
                SensorReminderModel.SensorReplacementFrequency.MONTH,
                SensorReminderModel.SensorReplacementFrequency.TWO_MONTHS,
                SensorReminderModel.SensorReplacementFrequency.THREE_MONTHS,
                SensorReminderModel.SensorReplacementFrequency.SIX_MONTHS,
                SensorReminderModel.SensorReplacementFrequency.YEAR
            ),
            ReminderType.Meeting_my_doctor to listOf(
                SensorReminderModel.SensorReplacementFrequency.WEEK,
                SensorReminderModel.SensorReplacementFrequency.TWO_WEEKS,
                SensorReminderModel.SensorReplacementFrequency.THREE_WEEKS,
                SensorReminderModel.SensorReplacementFrequency.MONTH,
                SensorReminderModel.SensorReplacementFrequency.TWO_MONTHS,
                SensorReminderModel.SensorReplacementFrequency.THREE_MONTHS,
                SensorReminderModel.SensorReplacementFrequency.YEAR
            )
        )
    }
}
