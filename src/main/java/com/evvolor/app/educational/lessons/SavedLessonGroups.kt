/*
 * Keeps lesson groups as one in-memory list mirrored to shared preferences as JSON, and publishes
 * it through LiveData when it is replaced or a lesson is read.
 */
package com.evvolor.app.educational.lessons

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.evvolor.app.educational.lessons.model.LessonGroup
import com.evvolor.core.Core

object SavedLessonGroups : ArrayList<LessonGroup>() {
    const val KEY_LESSON_GROUPS = "KEY_LESSON_GROUPS"

    val readLessonsLiveData = MutableLiveData<SavedLessonGroups>()

    init {
        // Loads the saved JSON; with nothing saved fromJSON returns null and the list stays empty.
        fromJSON()?.let { addAll(it.toList()) }
    }

    override val size: Int
        get() = super.size

    fun markLessonRead(lessonNum: Int) {
        // Every item with this number in any group is marked, and the list is saved and published
        // even when none matches.
        flatMap { it.items }.filter { it.lessonNum == lessonNum }.forEach {
            it.isRead = true
        }
        Core.instance.sharedPreferences.edit().putString(KEY_LESSON_GROUPS, toGson()).commit()
        readLessonsLiveData.value = this
    }

    override fun clear() {
        super.clear()
        Core.instance.sharedPreferences.edit().remove(KEY_LESSON_GROUPS).commit()
    }

    override fun addAll(elements: Collection<LessonGroup>): Boolean {
        // Replaces rather than appends; an empty collection leaves the list empty, the saved key
        // removed and LiveData unchanged.
        clear()
        val result = super.addAll(elements)
        if (result) {
            Core.instance.sharedPreferences.edit().putString(KEY_LESSON_GROUPS, toGson()).commit()
            readLessonsLiveData.value = this
        }
        return result
    }

    private fun toGson() = Gson().toJson(this)

    private fun fromJSON() =
        Gson().fromJson(
            Core.instance.sharedPreferences.getString(KEY_LESSON_GROUPS, null),
            Array<LessonGroup>::class.java
        )
}
