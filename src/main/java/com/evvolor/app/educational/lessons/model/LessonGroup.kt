/*
 * Holds lesson groups parsed with Gson, with @SerializedName mapping snake_case keys and defaults
 * for every field; isOpen and isRead stay mutable so the screen can change them after parsing.
 */
package com.evvolor.app.educational.lessons.model

import com.google.gson.annotations.SerializedName

class LessonGroup(
    @SerializedName("group_id")
    val groupId: Int = 0,
    @SerializedName("location_id")
    val locationId: Int = 0,
    val title: String = "",
    val items: List<Lesson> = emptyList(),
    var isOpen: Boolean = false
) {

    class Lesson(
        @SerializedName("lesson_num")
        val lessonNum: Int = 0,
        @SerializedName("redirect_to")
        private val redirectTo: Int? = null,
        val title: String = "",
        val url: String = "",
        @SerializedName("read")
        var isRead: Boolean = false
    ) {
        /**
         * Filled after parsing with the title of the group that holds this lesson.
         */
        var groupTitle: String? = null
    }
}
