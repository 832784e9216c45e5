/*
 * Maps each app screen to a lowercase identifier string and a localized label. Kotlin evaluates
 * the Dictionary.get calls once, when the enum class is initialized, so a label keeps the text it
 * had at that moment. The companion's order lists the identifiers in a fixed sequence that differs
 * from the declaration order.
 */
package com.evvolor.app.educational.content.model

import com.evvolor.core.dictionary.Dictionary

enum class EducationalContentScreen(val value: String, val text: String) {
    Homepage("home page", Dictionary.get("Educational_content_screen_home_page")),
    Activity("activity", Dictionary.get("Educational_content_screen_activity")),
    Meals("meals", Dictionary.get("Educational_content_screen_meals")),
    Medications("medications", Dictionary.get("Educational_content_screen_medications")),
    Weight("weight", Dictionary.get("Educational_content_screen_weight")),
    Lessons("lessons", Dictionary.get("Educational_content_screen_lessons")),
    BG("bg", Dictionary.get("Educational_content_screen_bg")),
    Sensors("cgm", Dictionary.get("Educational_content_screen_sensors")),
    ;

    companion object {
        /**
         * A getter, so every read builds a new list; for example, Medications comes second here
         * although it is declared fourth.
         */
        val order: List<String>
            get() = listOf(
                Homepage.value,
                Medications.value, Weight.value,
                Activity.value, Meals.value,
                Lessons.value, BG.value,
                Sensors.value
            )
    }
}
