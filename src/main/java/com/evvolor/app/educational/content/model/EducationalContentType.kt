/*
 * Lists the content-type filters, each with an id, a dictionary key and a selected flag; only All
 * starts selected.
 */
package com.evvolor.app.educational.content.model

import com.evvolor.core.dictionary.Dictionary

/**
 * Because selected is a var on shared enum constants, a change made through one reference is seen
 * by every user of that constant for as long as the process runs.
 */
enum class EducationalContentType(val id: String, val textKey: String, var selected: Boolean = false) {
    All("all", "Educational_content_type_all", true),
    Article("article", "Educational_content_type_article"),
    Lesson("lesson", "Educational_content_type_lesson"),
    Recipe("recipe", "Educational_content_type_recipe"),
    Video("video", "Educational_content_type_video"),
    Audio("audio", "Educational_content_type_audio"),
    ;

    // Holds the dictionary key; the getter resolves it to the localized text
    val text: String = textKey
        get() = Dictionary.get(field, "All Articles", true)

    companion object {
        const val JourneyItem = "journey_item"
    }

    val isAll: Boolean
        get() = this == All
}
